package com.zenrelix.lib.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Screen facts for layouts that size themselves to the display.
 */
public final class ScreenConfiguration {

    private ScreenConfiguration() {
    }

    /** The default display's size in pixels. */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        return size;
    }
}
