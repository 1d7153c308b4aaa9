/*
 * Decides whether to show a consent dialog and stores the user's acceptance in a private
 * preferences file. checkCookiePolicy asks showCookieHint whether a hint is due. showCookieHint
 * returns false once setTermsAccepted has stored the flag; otherwise it tries the SIM country,
 * then the network country, then the default time zone ID, and any failure along the way makes it
 * answer true. getPolicyText builds an HTML snippet with a details link, and showTosDetails opens
 * the same page in a browser.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CookiePolicy {
    public static final String TAG = "CookiePolicy";
    public static final String TOS_LINK = "http://www.vendor.example/privacypolicy.html";
    private static final String PREFERENCE_NAME = "CookiePolicyPreferences";
    private static final String TOS = "termsAccepted";

    /**
     * Returns true whenever the hint is due, even if showing the dialog threw, so the result tells
     * callers that a dialog was wanted, not that it appeared. The preference and telephony lookups
     * use the application context.
     */
    public static boolean checkCookiePolicy(FragmentActivity activity) {
        boolean result = false;
        if (showCookieHint(activity.getApplicationContext()) == true) {
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                CookieDialogFragment cookieDialog = CookieDialogFragment.newInstance();
                cookieDialog.show(fm,"CookieDialogFragment");
            }
            catch (Exception e) {
                Log.e(TAG, "Consent - dialog show", e);
            }
            result = true;
        }
        return result;
    }

    public static String getPolicyText(Context context) {
        // The anchor markup needs a view that renders HTML. The message and link label come from
        // string resources, while the link target is fixed.
        String text = context.getString(R.string.eu_consent_message) + " <a href='http://www.vendor.example/privacypolicy.html'>" + context.getString(R.string.consent_see_details_btn) + "</a>";
        return text;
    }

    /**
     * Returns false when startActivity throws, for example when no installed app handles
     * ACTION_VIEW for the page.
     */
    public static boolean showTosDetails(Activity activity) {
        boolean result = false;
        try {

            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.vendor.example/privacypolicy.html"));
            activity.startActivity(browserIntent);
            result = true;

        } catch (Exception e) {
            Log.e(TAG, "Browser open failed", e);
        }

        return result;
    }

    /**
     * The flag is written through SharedPreferencesCompat.apply. Failures are only logged, so the
     * hint can come back on the next check.
     */
    public static void setTermsAccepted(Context context) {
        SharedPreferences ePrefs;
        try {
            ePrefs = context.getSharedPreferences(
                    PREFERENCE_NAME,
                    0);

            SharedPreferences.Editor ePrefsEditor = ePrefs.edit();
            ePrefsEditor.putBoolean(TOS, true);
            SharedPreferencesCompat.apply(ePrefsEditor);
        }
        catch (Exception e) {
            Log.e(TAG,"setTermsAccepted",e);
        }
    }

    public static boolean showCookieHint(Context context) {
        boolean show = false;
        SharedPreferences ePrefs = context.getSharedPreferences(
                PREFERENCE_NAME,
                0);

        // An accepted flag short-circuits every country check below.
        boolean termsAccepted = ePrefs.getBoolean(TOS, false);
        if(termsAccepted==true)
        {
            return false;
        }

        // These two-letter codes are matched case-insensitively against country codes reported by
        // telephony; the lookups below also upper-case the reported value first.
        List<String> classNames = new ArrayList<String>();
        classNames.add("AT");
        classNames.add("BE");
        classNames.add("BG");
        classNames.add("HR");
        classNames.add("CY");
        classNames.add("CZ");
        classNames.add("DK");
        classNames.add("EE");
        classNames.add("FI");
        classNames.add("FR");
        classNames.add("GF");
        classNames.add("PF");
        classNames.add("TF");
        classNames.add("DE");
        classNames.add("GR");
        classNames.add("HU");
        classNames.add("IE");
        classNames.add("IT");
        classNames.add("LV");
        classNames.add("LT");
        classNames.add("LU");
        classNames.add("MT");
        classNames.add("NL");
        classNames.add("PL");
        classNames.add("PT");
        classNames.add("RO");
        classNames.add("SK");
        classNames.add("SI");
        classNames.add("ES");
        classNames.add("SE");
        classNames.add("GB");
        classNames.add("EL");
        classNames.add("UK");
        classNames.add("RS");

        try {
            TelephonyManager manager = null;
            manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = "";

            // If the system returns no manager, this call throws and the catch sets show, so the
            // check continues with show already true.
            countryCode = manager.getSimCountryIso();

            // Only exact two-character codes are compared. Null or empty values fall through to
            // the next check without setting show.
            if (countryCode != null && countryCode.length() == 2) {
                countryCode = countryCode.toUpperCase();
                for (int i = 0; i < classNames.size(); i++) {
                    if (classNames.get(i).equalsIgnoreCase(countryCode)) {
                        Log.v(TAG, "is EU User (sim)");
                        return true; // indicates EU user
                    }
                }
            }
        } catch (Exception e) {
            show = true;
        }

        try {
            TelephonyManager manager = null;
            manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = "";


            int check = manager.getPhoneType();
            // On CDMA phones the network-country check is skipped entirely, and show is left
            // unchanged.
            if (check != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = manager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    countryCode = countryCode.toUpperCase();
                    for (int i = 0; i < classNames.size(); i++) {
                        if (classNames.get(i).equalsIgnoreCase(countryCode)) {
                            Log.v(TAG, "is EU User (net)");
                            return true; // indicates EU user
                        }
                    }
                }
            }

        } catch (Exception e) {
            show = true;
        }

        try {

            TimeZone tz = TimeZone.getDefault();
            String tzString = tz.getID();
            tzString = tzString.toLowerCase();
            // IDs shorter than ten characters, such as "utc" or "gmt", give no region and count as
            // unknown, so show becomes true. Longer IDs such as "europe/berlin" (13 characters)
            // contain "euro" and return true, while "america/new_york" returns false unless an
            // earlier step failed.
            if (tzString.length() < 10) {
                show = true;
            } else {
                if (tzString.contains("euro")) {
                    Log.v(TAG, "is EU User (time)");
                    return true; // indicates EU user
                }
            }
        } catch (Exception e) {
            show = true;
        }

        // show is set only by a failure or a short zone ID, so any uncertainty resolves toward
        // showing the hint.
        if (show == true) {
            Log.v(TAG, "is EU User (err)");
            return true;
        }

        return false;
    }


}
