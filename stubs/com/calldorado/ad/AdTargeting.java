package com.calldorado.ad;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad targeting (the SDK is not served here): no location and no
 * keywords are known, so requests carry none.
 */
public final class AdTargeting {

    private AdTargeting() {
    }

    public static Location getLocation(Context context) {
        return null;
    }

    public static String getKeywords(Context context) {
        return null;
    }
}
