package app.aftercall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The screen priority the after-call screen runs with. In JSON: {"value": "..."}.
 */
public final class ScreenPrio implements Serializable {

    private String value = "0";

    public ScreenPrio() {
    }

    public ScreenPrio(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public static JSONObject toJson(ScreenPrio screenPrio) {
        JSONObject json = new JSONObject();
        try {
            json.put("value", screenPrio.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** A missing "value" leaves "0". */
    public static ScreenPrio fromJson(JSONObject json) {
        ScreenPrio screenPrio = new ScreenPrio();
        screenPrio.value = json.optString("value", "0");
        return screenPrio;
    }
}
