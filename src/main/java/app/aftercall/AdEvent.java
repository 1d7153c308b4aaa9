package app.aftercall;

import androidx.room.ColumnInfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One ad event of a custom ad report: provider, action, error code and message, ad unit and request id.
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

    @ColumnInfo(name = "ad_error_code")
    @SerializedName("error-code")
    @Expose
    private Integer errorCode;

    @ColumnInfo(name = "ad_error_message")
    @SerializedName("error-message")
    @Expose
    private String errorMessage;

    @ColumnInfo(name = "ad_unit_id")
    @SerializedName("ad-unit-id")
    @Expose
    private String adUnitId;

    @ColumnInfo(name = "ad_request_id")
    @SerializedName("request-id")
    @Expose
    private Integer requestId;

    public AdEvent(String provider, String action, Integer errorCode, String errorMessage, String adUnitId, Integer requestId) {
        this.provider = provider;
        this.action = action;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.adUnitId = adUnitId;
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "AdEvent{provider='" + provider + "', action='" + action + "', errorCode=" + errorCode
                + ", errorMessage='" + errorMessage + "', adUnitId='" + adUnitId + "', requestId=" + requestId + "}";
    }
}
