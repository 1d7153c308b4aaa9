/*
 * Resolves a lowercase two-letter country code for the device by trying sources in order. It
 * returns the first source whose value is exactly two characters long: the SIM country, then the
 * network country (or, on CDMA phones, a code derived from a system property), then the country of
 * the first configured locale. When none qualifies, getCountryCode returns "us" if isDefault is
 * true and an empty string otherwise.
 */
package com.zenrelix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenrelix.callu.ErrorReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CountryLookup {

    /**
     * @param context used to access the TELEPHONY_SERVICE
     * @return the ISO 3166-1 alpha-2 country code equivalent for the SIM provider's country code
     */
    public static String getCountryCode(Context context, boolean isDefault) {
        String countryCode;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // query first getSimCountryIso()
            countryCode = tm.getSimCountryIso();
            // The length check turns away null and the empty string that a missing SIM gives, so
            // the lookup falls through to the next source.
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }

            // CDMA phones take their code from the home operator property read by
            // getCdmaCountryIso, while other phone types use the country of the registered
            // network.
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = getCdmaCountryIso();
            } else {
                countryCode = tm.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode.toLowerCase();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Only the first locale in the list is consulted. A locale without a region has an
            // empty country, so it fails the check below.
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            //noinspection deprecation
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        if (countryCode != null && countryCode.length() == 2) {
            return countryCode.toLowerCase();
        }

        // fallback if no valid ISO 3166-1 alpha-2 country code could be found
        if (isDefault) {
            return "us";
        }
        return "";
    }

    /**
     * @return the ISO 3166-1 alpha-2 country code equivalent for the CDMA Mobile Country Code
     */
    @SuppressLint("PrivateApi")
    private static String getCdmaCountryIso() {
        String iSO = null;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String mcc = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");
            // Only the first three digits are parsed as the Mobile Country Code. A null property
            // ends in a NullPointerException that is silently ignored, while a value shorter than
            // three characters or one that is not numeric reaches the general catch and is
            // reported; in both cases null is returned.
            mcc = mcc.substring(0, 3);
            int country = Integer.parseInt(mcc);
            iSO = CountryCodes.toIso(country);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                InvocationTargetException | NullPointerException ignored) {

        } catch (Exception e) {
            Log.e("CountryLookup", "getCDMACountryIso failed", e);
            ErrorReporter.recordError(e);
        }
        return iSO;
    }
}
