package com.calldorado.ui.settings.data_models;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the Calldorado caller-ID SDK's settings model (the SDK is not served here): ten
 * on/off caller-ID settings, kept in constructor order; in JSON an array of ten booleans.
 */
public class Setting {

    private final boolean[] values;

    public Setting(boolean m, boolean n, boolean j, boolean l, boolean d, boolean e, boolean q,
                   boolean i, boolean p, boolean o) {
        values = new boolean[]{m, n, j, l, d, e, q, i, p, o};
    }

    public boolean m() { return values[0]; }
    public boolean n() { return values[1]; }
    public boolean j() { return values[2]; }
    public boolean l() { return values[3]; }
    public boolean d() { return values[4]; }
    public boolean e() { return values[5]; }
    public boolean q() { return values[6]; }
    public boolean i() { return values[7]; }
    public boolean p() { return values[8]; }
    public boolean o() { return values[9]; }

    /** Reads the array that r writes. */
    public static Setting a(JSONArray array) throws JSONException {
        return new Setting(array.getBoolean(0), array.getBoolean(1), array.getBoolean(2),
                array.getBoolean(3), array.getBoolean(4), array.getBoolean(5), array.getBoolean(6),
                array.getBoolean(7), array.getBoolean(8), array.getBoolean(9));
    }

    public static JSONArray r(Setting setting) {
        JSONArray array = new JSONArray();
        for (boolean value : setting.values) {
            array.put(value);
        }
        return array;
    }

    @Override
    public String toString() {
        return r(this).toString();
    }
}
