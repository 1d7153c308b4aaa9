/*
 * Holds one ad report that Room stores as a row of table custom_tb and Gson converts to and from
 * JSON under the hyphenated names given in SerializedName. The constructor fills the report fields
 * and stamps the local creation time. Room assigns the id on insert. The status starts as
 * AVAILABLE and changes only through setEventStatus. eventStatus is the only stored field without
 * Expose or SerializedName, so a Gson instance that honours Expose leaves it out of the JSON.
 */
package app.aftercall;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

@Entity(tableName = "custom_tb")
public class CustomAdReporting implements Serializable {

    public static final String TAG = CustomAdReporting.class.getSimpleName();

    /**
     * Stays null until Room inserts the row and generates a key; Integer rather than int lets an
     * unsaved report have no id.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    @Expose
    private Integer id;

    @ColumnInfo(name = "event_status")
    private EventStatus eventStatus = EventStatus.AVAILABLE;

    @ColumnInfo(name = "clid")
    @SerializedName("clid")
    @Expose
    private String clid;

    @ColumnInfo(name = "cdo_version")
    @SerializedName("cdo-version")
    @Expose
    private String cdoVersion;

    @ColumnInfo(name = "app_version")
    @SerializedName("app-version")
    @Expose
    private String appVersion;

    /**
     * The columns of AdResponse are flattened into this same table instead of being kept in a
     * separate one.
     */
    @Embedded
    @SerializedName("ad")
    @Expose
    private AdResponse ad;

    @ColumnInfo(name = "mcc")
    @SerializedName("mcc")
    @Expose
    private Integer mcc;

    @ColumnInfo(name = "app_id")
    @SerializedName("app-id")
    @Expose
    private String appId;

    @ColumnInfo(name = "local_timestamp")
    @SerializedName("local-timestamp")
    @Expose
    private String localTimestamp;

    public CustomAdReporting(String clid, String cdoVersion, String appVersion, AdResponse ad, Integer mcc, String appId) {
        this.clid = clid;
        this.cdoVersion = cdoVersion;
        this.appVersion = appVersion;
        this.ad = ad;
        this.mcc = mcc;
        this.appId = appId;
        // Written as year-month-day and 24-hour time with seconds, using the device's default zone
        // and locale; no zone is stored, so the value only means local time on that device.
        this.localTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }

    public final String getClid() {
        return clid;
    }

    public final void setEventStatus(EventStatus eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * id, eventStatus and localTimestamp are the only fields that the constructor does not take,
     * and they are the ones given setters, so Room can fill them when it rebuilds a stored row.
     */
    public final void setId(Integer id) {
        this.id = id;
    }

    public final void setLocalTimestamp(String localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public final String getAppVersion() {
        return appVersion;
    }

    public final Integer getId() {
        return id;
    }

    public final Integer getMcc() {
        return mcc;
    }

    public final String getAppId() {
        return appId;
    }

    public final EventStatus getEventStatus() {
        return eventStatus;
    }

    public final AdResponse getAd() {
        return this.ad;
    }

    public final String getLocalTimestamp() {
        return localTimestamp;
    }

    public final String getCdoVersion() {
        return cdoVersion;
    }

    @Override
    public String toString() {
        return "CustomAdReporting{" +
                "id='" + id + '\'' +
                ", clid='" + clid + '\'' +
                ", cdoVersion='" + cdoVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                "" + ad +
                "" +
                mcc +
                ", appId='" + appId + '\'' +
                ", localTimestamp='" + localTimestamp + '\'' +
                '}';
    }
}
