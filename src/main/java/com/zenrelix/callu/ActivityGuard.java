/*
 * Loads, gates and shows a single interstitial ad whose state lives in static fields shared with
 * AdLoadCallback and FullScreenCallback. loadAds asks the Mobile Ads SDK for an ad, but only for
 * non-premium users once a day has passed since the first recorded launch. The load result arrives
 * asynchronously in AdLoadCallback, which stores it in interstitialAd. showAds shows that ad only
 * if no show is pending, the user is not premium and at least 45 seconds have passed since the
 * last show. The install time and the last show time are kept in the "period_interstitial_data"
 * preferences.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import com.zenrelix.lib.util.SharedPreferencesCompat;

public class ActivityGuard {
    /**
     * Ad unit id passed to every InterstitialAd.load call made through loadAd.
     */
    static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    /**
     * True from a show until FullScreenCallback reports dismissal or a failed show, or until
     * clearAds2 runs; while it is set, showAds returns at once.
     */
    public static boolean showCalled = false;
    /**
     * The one loaded ad. AdLoadCallback sets it on load and clears it on load failure; it is also
     * cleared when the ad shows and by clearAds2. showAds does nothing while it is null.
     */
    static InterstitialAd interstitialAd;

    public static void clearAds2() {
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "Interstitial clearAds()");
        }

        showCalled = false;
        interstitialAd = null;
    }

    /**
     * Combines the one-day install delay, computed exactly as in isInstallDelayPassed, with a 45
     * second gap since the time saveLastRunDate last stored.
     */
    public static boolean isInterstitialAllowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
        long installTime = prefs.getLong("instaled_date_key", 0);
        // A stored value of 0 means no install time is recorded yet, so the current time is
        // written now; as a result, the first call always returns false.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("instaled_date_key", installTime);
            SharedPreferencesCompat.apply(editor);
        }
        // 86,400 s × 1,000 = 86,400,000 ms, multiplied as longs.
        long oneDayms = (long) 86400 * (long) 1000;

        boolean installDelayPassed = System.currentTimeMillis() >= installTime + oneDayms;
        if (!installDelayPassed) {
            return false;
        }

        long lastRunDate = prefs.getLong("last_run_date_key", 0);
        long periodCheckMS = (long) 45 * (long) 1000; // 45 seconds

        // With no saved run date the default of 0 lets the gap pass at once. Example: a show saved
        // at time T blocks further shows until T + 45,000 ms.
        boolean periodPassed = System.currentTimeMillis() >= (lastRunDate + periodCheckMS);
        if (!periodPassed) {
            return false;
        }

        return true;
    }

    /**
     * Resets showCalled and starts an asynchronous load; the ad is not available when this
     * returns, only once AdLoadCallback.onAdLoaded runs.
     */
    public static void loadAds(Activity activity) {
        if (MainAppData.getInstance().isPremium()) {
            return;
        }

        if (!isInstallDelayPassed(activity)) {
            return;
        }

        try {

            showCalled = false;
            AdRequest adRequest = new AdRequest.Builder().build();
            loadAd(activity, adRequest);
        } catch (OutOfMemoryError e) {
            Log.e("InterstitialController", "loadAds OutOfMemoryError", e);
            ErrorReporter.recordError(e);
        } catch (Exception e) {
            Log.e("InterstitialController", "loadAds err", e);
        }
    }

    static void loadAd(Context context, AdRequest adRequest) {
        // The callback is given the application context rather than the activity and keeps it for
        // the reload after dismissal, so no activity is held by the ad.
        Context appContext = context.getApplicationContext();
        InterstitialAd.load(appContext, INTERSTITIAL_AD_UNIT_ID, adRequest, new AdLoadCallback(appContext, adRequest));
    }

    public static void saveLastRunDate(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_run_date_key", System.currentTimeMillis());
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
            Log.e("InterstitialController", "putLastRunDate", e);
        }
    }

    public static boolean isInstallDelayPassed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
        long installTime = prefs.getLong("instaled_date_key", 0);
        if (installTime == 0) {
            installTime = System.currentTimeMillis();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("instaled_date_key", installTime);
            SharedPreferencesCompat.apply(editor);
        }
        long oneDayms = (long) 86400 * (long) 1000;

        return System.currentTimeMillis() >= installTime + oneDayms;
    }

    public static void showAds(Activity activity) {
        if (BuildConfig.DEBUG) {
            Log.d("InterstitialController", "Interstitial show called, interstitial = " + interstitialAd);
        }

        if (showCalled) {
            if (BuildConfig.DEBUG) {
                Log.d("InterstitialController", "Interstitial showCalled = true");
            }

            return;
        }

        if (MainAppData.getInstance().isPremium()) {
            if (BuildConfig.DEBUG) {
                Log.d("InterstitialController", "Interstitial isPremium = true");
            }

            return;
        }

        if (!isInterstitialAllowed(activity)) {
            if (BuildConfig.DEBUG) {
                Log.d("InterstitialController", "Interstitial isInterstitialAllowed = false");
            }

            return;
        }

        try {
            if (interstitialAd != null) {
                // The run date is saved before show, so the 45 second gap starts even if show
                // throws.
                saveLastRunDate(activity);

                InterstitialAd ad = interstitialAd;
                ad.show(activity);
                // Also set in onAdShowedFullScreenContent; reset when the ad is dismissed or fails
                // to show.
                showCalled = true;
            }
        } catch (Exception e) {
            Log.e("InterstitialController", "Interstitial show failed", e);
            ErrorReporter.recordError(e);
        }
    }

}
