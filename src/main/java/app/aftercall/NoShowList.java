/*
 * Reads the noshowlist array of a JSON object into a list of strings that callers get back
 * directly.
 */
package app.aftercall;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoShowList implements Serializable {

    private ArrayList<String> noShowList = new ArrayList<>();

    /**
     * A JSONException ends parsing but keeps entries already added, so a missing key gives an
     * empty list, never a null object.
     */
    public static NoShowList fromJson(JSONObject json) {
        NoShowList noShowList = new NoShowList();
        try {
            JSONArray array = json.getJSONArray("noshowlist");
            for (int i = 0; i < array.length(); i++) {
                noShowList.noShowList.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
        return noShowList;
    }

    /**
     * Returns the live list, not a copy, so caller changes show here.
     */
    public final ArrayList<String> getNoShowList() {
        return noShowList;
    }

}
