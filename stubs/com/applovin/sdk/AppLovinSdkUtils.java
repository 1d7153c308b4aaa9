// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// only the unit conversion is here.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    /** Scales by the screen density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
