package com.zenrelix.callu;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The permissions the app needs beyond its manifest: the runtime ones asked at start, and the
 * special overlay access and shortcut service, whose warning is shown a limited number of times
 * (MainAppData's overlay permission counter).
 */
public class OverlayPermission {
    /** The runtime permissions CallRecorder.requestPermissions asks for. */
    static final String[] RUNTIME_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE
    };

    private static OverlayPermission instance;

    public static OverlayPermission getInstance() {
        if (instance == null) {
            instance = new OverlayPermission();
        }
        return instance;
    }

    /**
     * Run once per start of the main screen: granted overlay access ends the warnings for good,
     * and each start without it counts one more refusal.
     */
    public void init(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        MainAppData.getInstance().setOverlayPermissionGranted(Settings.canDrawOverlays(context));
    }

    /** True while the overlay warning may still be shown (API 23 and later only). */
    public static boolean isOverlayCheckNeeded(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && MainAppData.getInstance().showOverlayPermissionDialog();
    }

    /** True while the shortcut service warning may still be shown; it shares the overlay counter. */
    public static boolean isShortcutCheckNeeded(Context context) {
        return isOverlayCheckNeeded(context);
    }

    /** True when every runtime permission is granted (always below API 23). */
    public static boolean hasRequiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : RUNTIME_PERMISSIONS) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
