/*
 * Holds a ScreenPrio and a PiItem and converts them to and from a single JSON object with the keys
 * jsonSpmItem and jsonPiItem, leaving each half to that type's own toJson and fromJson. JSON
 * errors are printed and skipped field by field, so a partially filled object still comes back.
 */
package app.aftercall;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PacemakerPayload
    implements Serializable
{

    public PacemakerPayload()
    {
        spmItem = null;
        piItem = null;
    }

    /**
     * If a helper returns null, JSONObject.put removes the key instead of storing null, so that
     * key is simply absent from the result.
     */
    public static JSONObject toJson(PacemakerPayload pacemakerPayload)
    {
        JSONObject jsonobject = new JSONObject();
        JSONObject jsonobject1 = ScreenPrio.toJson(pacemakerPayload.spmItem);
        try
        {
            jsonobject.put("jsonSpmItem", jsonobject1);
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        JSONObject jsonobject2 = PiItem.toJson(pacemakerPayload.piItem);
        try
        {
            jsonobject.put("jsonPiItem", jsonobject2);
        }
        catch(JSONException jsonexception1)
        {
            jsonexception1.printStackTrace();
        }
        return jsonobject;
    }

    /**
     * getJSONObject throws when a key is missing or not an object; the catch leaves that field
     * null and still reads the other one.
     */
    public static PacemakerPayload fromJson(JSONObject jsonobject)
    {
        PacemakerPayload pacemakerpayload = new PacemakerPayload();
        try
        {
            pacemakerpayload.spmItem = ScreenPrio.fromJson(jsonobject.getJSONObject("jsonSpmItem"));
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        try
        {
            pacemakerpayload.piItem = PiItem.fromJson(jsonobject.getJSONObject("jsonPiItem"));
        }
        catch(JSONException jsonexception1)
        {
            jsonexception1.printStackTrace();
        }
        return pacemakerpayload;
    }

    public final PiItem getPiItem()
    {
        return piItem;
    }

    public final void setSpmItem(ScreenPrio screenprio)
    {
        spmItem = screenprio;
    }

    public final void setPiItem(PiItem piitem)
    {
        piItem = piitem;
    }

    public final ScreenPrio getSpmItem()
    {
        return spmItem;
    }

    private ScreenPrio spmItem;
    private PiItem piItem;
}
