package com.calldorado.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Calldorado caller-ID SDK's view helpers (the SDK is not served here).
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** Tints the drawable (if any) with color. */
    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
