package app.aftercall;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the screen density.
 */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static int dp(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
