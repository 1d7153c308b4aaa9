/*
 * Checks whether an accessibility service of this app is enabled, and opens the system
 * accessibility settings with two fallbacks.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class HotKeyUtils {

    /**
     * Matches by substring against the enabled-services setting in both component forms. For
     * package p and class p.S it looks for "p/p.S" or "p/.S". Returns false when the setting is
     * null.
     */
    public static boolean isServiceEnabled(Context context, Class service) {
        String prefString = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),  Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String pack = context.getPackageName();
        String service1 = pack + "/" + service.getName();
        String service2 = pack + "/." + service.getSimpleName();
        return prefString != null && (prefString.contains(service1) || prefString.contains(service2));
    }

    public static void openAccessibilitySettings(Activity activity) {
        Intent intent = new Intent();
        Intent nativeIntent;
        // First tries the settings app's installed-services screen directly. If that is missing,
        // it tries the generic ACTION_ACCESSIBILITY_SETTINGS, then a chooser for it started in a
        // new task.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessibilityInstalledServiceActivity"));
        try {
            activity.startActivityForResult(intent, 0);
        } catch (android.content.ActivityNotFoundException e) {
            nativeIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            try {
                activity.startActivityForResult(nativeIntent, 0);
            } catch (ActivityNotFoundException e2) {
                Intent chooser = Intent.createChooser(nativeIntent,"");
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(chooser);
            }
        } catch (Exception e) {
            Log.e("HotKeyUtils", "showSettingScreen err", e);
            ErrorReporter.recordError(e);
        }
    }
}
