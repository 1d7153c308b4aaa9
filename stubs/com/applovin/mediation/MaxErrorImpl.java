// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// every load ends in this "no fill" error.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

public final class MaxErrorImpl implements MaxError {
    public static final int NO_FILL = 204;

    @Override
    public int getCode() {
        return NO_FILL;
    }

    @Override
    public String getMessage() {
        return "No fill: no ad network here";
    }

    /** Runs the report on the main thread, later, as the real SDK does. */
    public static void post(Runnable report) {
        new Handler(Looper.getMainLooper()).post(report);
    }
}
