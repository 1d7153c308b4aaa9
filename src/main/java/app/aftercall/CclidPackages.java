/*
 * Holds a clid number and a list of package strings, converted to and from JSON of the form
 * {"cclid": n, "package": [{"packet": s}, ...]}. fromJson and toJson mirror each other's keys.
 */
package app.aftercall;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CclidPackages implements Serializable {
    ArrayList<String> packages = new ArrayList<>();
    int clid = 0;


    public CclidPackages() {
    }

    /**
     * Each key is read in its own try. A missing cclid leaves the value 0 but packages are still
     * read, and a bad array element stops the loop while keeping the packages read so far.
     */
    public static CclidPackages fromJson(JSONObject jsonObject) throws JSONException {
        CclidPackages cclidPackages = new CclidPackages();
        try {
            cclidPackages.setClid(jsonObject.getInt("cclid"));
        } catch (JSONException ignored) {

        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("package");
            for (int i = 0; i < jsonArray.length(); i++) {
                cclidPackages.getPackages().add(jsonArray.getJSONObject(i).getString("packet"));
            }
        } catch (JSONException ignored) {

        }

        return cclidPackages;
    }

    public static JSONObject toJson(CclidPackages cclidPackages) {
        // A null argument yields null rather than an empty object. put failures are printed, and
        // the partly built object is still returned.
        if (cclidPackages == null) return null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cclid", cclidPackages.getClid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONArray jsonArray1 = new JSONArray();
            for (String packet : cclidPackages.getPackages()) {
                JSONObject jObj = new JSONObject();
                jObj.put("packet", packet);
                jsonArray1.put(jObj);
            }
            jsonObject.put("package", jsonArray1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public int getClid() {
        return clid;
    }

    public void setClid(int clid) {
        this.clid = clid;
    }

    public ArrayList<String> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<String> responseModel) {
        this.packages = responseModel;
    }
}
