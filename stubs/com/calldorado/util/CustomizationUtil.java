package com.calldorado.util;

import android.graphics.Color;

/**
 * Stand-in for the Calldorado caller-ID SDK's colour helpers (the SDK is not served here).
 */
public final class CustomizationUtil {

    private CustomizationUtil() {
    }

    /** Scales the colour's brightness (HSV value) by factor, keeping alpha. */
    public static int adjustBrightness(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
