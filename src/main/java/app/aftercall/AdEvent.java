package app.aftercall;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ad event of a custom ad report: provider, action, error, ad unit, zone and request id.
 */
public final class AdEvent implements Serializable {

    @ColumnInfo(name = "ad_provider")
    @SerializedName("provider")
    @Expose
    private String provider;

    @ColumnInfo(name = "ad_action")
    @SerializedName("action")
    @Expose
    private String action;

    @ColumnInfo(name = "ad_error")
    @SerializedName("error")
    @Expose
    private String error;

    @ColumnInfo(name = "ad_unit_id")
    @SerializedName("ad-unit-id")
    @Expose
    private String adUnitId;

    @ColumnInfo(name = "ad_zone")
    @SerializedName("zone")
    @Expose
    private String zone;

    @ColumnInfo(name = "ad_request_id")
    @SerializedName("request-id")
    @Expose
    private Integer requestId;

    public AdEvent(String provider, String action, String error, String adUnitId, String zone, Integer requestId) {
        this.provider = provider;
        this.action = action;
        this.error = error;
        this.adUnitId = adUnitId;
        this.zone = zone;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "AdEvent{provider='" + provider + "', action='" + action + "', error='" + error
                + "', adUnitId='" + adUnitId + "', zone='" + zone + "', requestId=" + requestId + "}";
    }
}
