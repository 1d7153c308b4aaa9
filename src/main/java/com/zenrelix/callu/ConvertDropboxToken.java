/*
 * Reads the JSON array stored under "accounts" in the private "dropbox-credentials" preferences
 * and, for each account whose "userToken" carries the "|oa2|" prefix, strips it and saves the rest
 * as the Dropbox access token in MainAppData. When several accounts match, the last one saved
 * wins. Any exception, such as unparsable stored text, is logged and ends the scan.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvertDropboxToken {

    private final String TAG = "CallRecorder";

    public static void go() {

        Context context = CallRecorderApp.getInstance();
        String prefsName = "dropbox-credentials";
        SharedPreferences prefs = context.getSharedPreferences(
                prefsName, Context.MODE_PRIVATE);

        String accessToken = null;
        try {
            JSONArray accounts = new JSONArray(prefs.getString("accounts", null));

            for (int n = 0; n < accounts.length(); n++) {
                JSONObject account = accounts.getJSONObject(n);
                accessToken = account.getString("userToken");
                // The prefix is five characters, so "|oa2|abc" becomes "abc"; tokens without it
                // are left out.
                if (accessToken.startsWith("|oa2|")) {
                    accessToken = accessToken.substring(5);
                    MainAppData.getInstance().setDropboxAccessToken(accessToken);
                    Log.e("CallRecorder", "Setting Dropbox TOKEN");
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
