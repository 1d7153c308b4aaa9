/*
 * Decides whether the user's country is in the region list. Once terms are accepted it answers
 * false. Otherwise it tries the SIM country, then the network country, then the time zone, and
 * returns true at the first match. When no source matches, the result is isEuUser, which any
 * failure or too-short time zone id leaves true, so the answer leans toward true.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class EuConsentHelper {
	public static boolean isEuUser(Context context) {
		SharedPreferences termsPrefs = context.getSharedPreferences("CookiePolicyPreferences",
				Context.MODE_PRIVATE);
		boolean termsAccepted = termsPrefs.getBoolean("termsAccepted", false);
		if (termsAccepted) {
			return false;
		}
		
		// Starts true; only a SIM check that completes without throwing sets it false.
		boolean isEuUser = true;
		List<String> regions = new ArrayList<String>();
		regions.add("AT"); // Austria
		regions.add("BE"); // Belgium
		regions.add("BG"); // Bulgaria
		regions.add("HR"); // Croatia
		regions.add("CY"); // Cyprus
		regions.add("CZ"); // Czech Republic
		regions.add("DK"); // Denmark
		regions.add("EE"); // Estonia
		regions.add("FI"); // Finland
		regions.add("FR"); // France
		regions.add("GF"); // French Guiana
		regions.add("PF"); // French Polynesia
		regions.add("TF"); // French Southern Territories
		regions.add("DE"); // Germany
		regions.add("GR"); // Greece
		regions.add("HU"); // Hungary
		regions.add("IE"); // Ireland
		regions.add("IT"); // Italy
		regions.add("LV"); // Latvia
		regions.add("LT"); // Lithuania
		regions.add("LU"); // Luxembourg
		regions.add("MT"); // Malta
		regions.add("NL"); // Netherlands
		regions.add("PL"); // Poland
		regions.add("PT"); // Portugal
		regions.add("RO"); // Romania
		regions.add("SK"); // Slovakia
		regions.add("SI"); // Slovenia
		regions.add("ES"); // Spain
		regions.add("SE"); // Sweden
		regions.add("GB"); // United Kingdom
		regions.add("EL"); // Greece
		regions.add("UK"); // United kingdom
		regions.add("RS"); // Serbia

		String isoCode = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			isoCode = tm.getSimCountryIso();
			// A null or non-two-letter code skips the list but still reaches the line that clears
			// isEuUser.
			if (isoCode != null && isoCode.length() == 2) {
				isoCode = isoCode.toUpperCase();
				for (int i = 0; i < regions.size(); i++) {
					if (regions.get(i).equalsIgnoreCase(isoCode)) {
						Log.v("CookiePolicy", "is EU User (sim)");
						return true;
					}
				}
			}
			isEuUser = false;
		} catch (Exception e) {

		}


		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The network country is skipped on CDMA phones. An exception here sets isEuUser back
			// to true.
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				isoCode = tm.getNetworkCountryIso();

				if (isoCode != null && isoCode.length() == 2) {
					isoCode = isoCode.toUpperCase();
					for (int i = 0; i < regions.size(); i++) {
						if (regions.get(i).equalsIgnoreCase(isoCode)) {
							Log.v("CookiePolicy", "is EU User (net)");
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			isEuUser = true;
		}

		try {
			String tmId = TimeZone.getDefault().getID().toLowerCase();
			// Example: 'Europe/Paris' lowercases to 'europe/paris' (12 characters) and contains
			// 'euro', so the method returns true. 'UTC' is under 10 characters and forces isEuUser
			// true. 'Asia/Tokyo' (10 characters) changes nothing.
			if (tmId.length() >= 10) {
				if (tmId.contains("euro")) {
					Log.v("CookiePolicy", "is EU User (time)");
					return true;
				}

			} else {
				isEuUser = true;
			}
		} catch (Exception e) {
			isEuUser = true;
		}

		// Reached with false only when the SIM check ran cleanly, the network check did not throw,
		// and the time zone id had 10 or more characters without 'euro'.
		if (isEuUser) {
			Log.v("CookiePolicy", "is EU User (err)");
			return true;
		}
        
        
        return false;
	}

}
