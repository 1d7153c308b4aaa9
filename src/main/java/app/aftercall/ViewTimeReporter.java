/*
 * Keeps a running total of milliseconds seen per card view type in private preferences named
 * cdo_card_view_time. Callers get the one lazily created instance and add each viewing through
 * report.
 */
package app.aftercall;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Adds up how long each after-call card type was seen, per card view type, in the SDK's
 * preferences.
 */
public final class ViewTimeReporter {

    private static ViewTimeReporter instance;
    private final SharedPreferences prefs;

    private ViewTimeReporter(Context context) {
        // The application context is used, so the long-lived singleton does not keep the caller's
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("cdo_card_view_time", Context.MODE_PRIVATE);
    }

    public static synchronized ViewTimeReporter getInstance(Context context) {
        if (instance == null) {
            instance = new ViewTimeReporter(context);
        }
        return instance;
    }

    public synchronized void report(int viewType, long millis) {
        String key = "card_" + viewType;
        // A missing key counts from 0, so the first report for a type stores just its millis; a
        // later 300 ms on a stored 1200 under card_2 gives 1500.
        prefs.edit().putLong(key, prefs.getLong(key, 0) + millis).apply();
        Logger.debug("ViewTimeReporter", "card type " + viewType + " seen for " + millis + " ms");
    }
}
