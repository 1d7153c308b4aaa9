/*
 * Decides when interstitial ads may be loaded and shown for non-premium users, and calls the ad
 * SDK to do it. Both gates read one private preferences file. The first gate call stores an
 * installation timestamp, and neither loading nor showing is allowed until one day after it.
 * loadAds initialises the SDK once that day has passed. showInterstitial also requires 60 seconds
 * since the last recorded show, and putLastRunDate writes that time after each show call that does
 * not throw.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribetra.sdk.BribeTra;
import com.crashlytics.android.Crashlytics;
import com.zenrelix.lib.util.SharedPreferencesCompat;

public class InterstitialController {

    private static final String TAG = "InterstitialController";
    public static final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    private static final String PREFS_NAME = "period_interstitial_data";
    private static final String LAST_RUN_DATE = "last_run_date_key";
    private static final String INSTALLATION_DATE = "instaled_date_key";
    public static boolean showCalled = false;
    private static final int DELAY_DAYS = 1;
    private static final int DELAY_SECONDS = 60;

    public static void clearAds() {
        showCalled = false;
    }

    public static void loadAds(Activity context) {

        if(MainAppData.getInstance().isPremium()) {
            return;
        }

        if(!shouldLoadAds(context)) {
            return;
        }

        try {
            showCalled = false;
            // The app key is set before each SDK call, so loading and showing each set it whatever
            // order they are called in.
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.init(context);

        } catch (Exception excAddon) {
            Log.e(TAG, "Admob Ads init", excAddon);
        }
    }

    public static void showInterstitial(Activity context) {
        if(MainAppData.getInstance().isPremium())
            {
                return;
            }
        if(!isInterstitialAllowed(context)) {
            return;
        }

        try {
            BribeTra.setAppKey("YOUR_BRIBETRA_APP_KEY");
            BribeTra.Interstitial.show(context);
            // The time is written only after show returns normally; if show throws, nothing is
            // recorded and the 60-second spacing does not start.
            putLastRunDate(context);
        } catch (Exception excAddon) {
            Log.e(TAG, "Interstitial show failed", excAddon);
            Crashlytics.logException(excAddon);
        }

    }

    public static boolean shouldLoadAds(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key reads as the default 0, so zero means no installation time has been stored
        // yet. The current time is then saved and starts the one-day wait.
        long installationDate = preferences.getLong(INSTALLATION_DATE, 0);
        if(installationDate == 0) {
            installationDate = System.currentTimeMillis();
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(INSTALLATION_DATE, installationDate);
            SharedPreferencesCompat.apply(editor);
        }
        // One day is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms; a first call at time T keeps
        // returning false until T + 86,400,000.
        final long deadline = installationDate + DELAY_DAYS * 24 *60 * 60 * 1000L;
        boolean shouldLoadAds;
        long currentTime = System.currentTimeMillis();
        if(currentTime >= deadline) {
            shouldLoadAds = true;
        }
        else
            {
                shouldLoadAds = false;
            }
        return shouldLoadAds;
    }

    public static boolean isInterstitialAllowed(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This repeats the first-run step in shouldLoadAds, so whichever method runs first fixes
        // the installation time for both.
        long installationDate = preferences.getLong(INSTALLATION_DATE, 0);
        if(installationDate == 0) {
            installationDate = System.currentTimeMillis();
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(INSTALLATION_DATE, installationDate);
            SharedPreferencesCompat.apply(editor);
        }

        long deadline = installationDate + DELAY_DAYS * 24 *60 * 60 * 1000L;

        boolean shouldAllowAds = false;
        long currentTime = System.currentTimeMillis();
        if(currentTime >= deadline)
        {
            shouldAllowAds = true;
        }
        else
            {
                return false;
            }

        if(shouldAllowAds) {
            // With no show recorded, the default 0 puts the spacing deadline 60,000 ms after the
            // epoch, which any current time passes. Otherwise a show at time S blocks further
            // shows until S + 60,000.
            long lastRunDeadline = preferences.getLong(LAST_RUN_DATE, 0);
            long lastRunDeadlineTimeInMiliseconds = lastRunDeadline + (DELAY_SECONDS * 1000L);
            if(currentTime < lastRunDeadlineTimeInMiliseconds) {
                shouldAllowAds = false;
            }
        }

        return shouldAllowAds;
    }

    public static void putLastRunDate(Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(LAST_RUN_DATE, System.currentTimeMillis());
            SharedPreferencesCompat.apply(editor);
        }
        catch (Exception excAddon) {
            Log.e(TAG, "putLastRunDate", excAddon);
        }
    }
}
