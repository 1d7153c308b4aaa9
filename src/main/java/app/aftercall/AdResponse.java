/*
 * Holds one ad response, with a Gson serialized name and a Room column name on each field. The
 * Gson names use hyphens and the column names use underscores, so the JSON key error-code and the
 * column error_code refer to the same field. The constructor fills every field except
 * customNumber, which is set afterwards through its setter. toString prints all seven fields for
 * logging.
 */
package app.aftercall;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Json Model for AdResponse
 */
public final class AdResponse implements Serializable {

    @ColumnInfo(name = "provider")
    @SerializedName("provider")
    @Expose
    private String provider;

    @ColumnInfo(name = "status")
    @SerializedName("status")
    @Expose
    private String status;

    @ColumnInfo(name = "error_code")
    @SerializedName("error-code")
    @Expose
    private Integer errorCode;

    @ColumnInfo(name = "error_message")
    @SerializedName("error-message")
    @Expose
    private String errorMessage;

    @ColumnInfo(name = "ad_unit_id")
    @SerializedName("ad-unit-id")
    @Expose
    private String adUnitId;

    @ColumnInfo(name = "ad_id")
    @SerializedName("ad-id")
    @Expose
    private Integer adId;

    /**
     * Optional custom number
     */
    @ColumnInfo(name = "custom_number")
    @SerializedName("custom-number")
    @Expose
    private Integer customNumber;

    /**
     * customNumber is not a parameter, so it stays null until setCustomNumber is called. Any
     * argument may be null, because the numeric fields are boxed Integers.
     */
    public AdResponse(String provider, String status, Integer errorCode, String errorMessage, String adUnitId, Integer adId) {
        this.provider = provider;
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.adUnitId = adUnitId;
        this.adId = adId;
    }

    public String getStatus() {
        return status;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getAdId() {
        return adId;
    }

    public String getProvider() {
        return provider;
    }

    public Integer getCustomNumber() {
        return customNumber;
    }

    public void setCustomNumber(Integer customNumber) {
        this.customNumber = customNumber;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String toString() {
        // Strings are wrapped in quotes and numbers are not, so a null string prints as 'null'
        // inside quotes and a null number prints as a bare null.
        return "Ad{" +
                "provider='" + provider + '\'' +
                ", status='" + status + '\'' +
                ", errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", adUnitId='" + adUnitId + '\'' +
                ", adId=" + adId +
                ", customNumber=" + customNumber +
                '}';
    }
}
