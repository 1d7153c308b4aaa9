/*
 * Copies a Dropbox access token out of the stored credential preferences into MainAppData. Any
 * parse failure is reported and leaves the stored token unchanged.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class DropboxTokenLoader {
	
	public static void loadDropboxToken(Context context) {
		//Obtain the Dropbox access token from the stored Dropbox credentials
		
		try {
			SharedPreferences tokenPrefs = context.getSharedPreferences("dropbox-credentials", 0);
			
			
			// Each account whose userToken starts with '|oa2|' has that five-character prefix
			// removed and the rest stored, so with several such accounts the last one wins. An
			// account lacking userToken throws and ends the scan.
			JSONArray accounts = new JSONArray(tokenPrefs.getString("accounts", null));
			for (int i = 0; i < accounts.length(); i++) {

			    JSONObject object = accounts.getJSONObject(i);
			    String userToken = object.getString("userToken");
			    if (userToken.startsWith("|oa2|")) {
			    	String accessToken = userToken.substring(5);
			    	MainAppData.getInstance().setDropboxAccessToken(accessToken);
			    	Log.e("CallRecorder", "Setting Dropbox TOKEN");
			    	
			    }
			}
		}		
		catch (Exception e) {
			ErrorReporter.recordError(e);
			e.printStackTrace();
		}
	}
	
}
