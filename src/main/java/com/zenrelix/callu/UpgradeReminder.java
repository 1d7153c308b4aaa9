/*
 * Counts launches in shared preferences for non-premium users and opens UpgradeActivity once there
 * have been at least five launches and at least a day has passed since the first recorded launch.
 * Opening it resets the count to zero, so the next prompt needs five more launches. All edits are
 * saved together by one apply at the end. Any exception is only logged.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

public class UpgradeReminder {
    private static final int DAYS_UNTIL_PROMPT = 1;
    private static final int LAUNCHES_UNTIL_PROMPT_START = 5;

    public static void app_launched(Activity activity) {
        try {
            if (MainAppData.getInstance().isPremium()) {
                return;
            }
            SharedPreferences prefs = activity.getSharedPreferences("upgrade_reminder_call_u", 0);
            // Once this flag is true, counting stops entirely.
            if (prefs.getBoolean("upgrade_reminder_dontshowagain_call_u", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("upgrade_reminder_launch_count_call_u", 0) + 1;
            editor.putLong("upgrade_reminder_launch_count_call_u", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("upgrade_reminder_date_firstlaunch_call_u", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("upgrade_reminder_date_firstlaunch_call_u", date_firstLaunch);
            }

            // Wait at least n days before opening
            if (launch_count >= LAUNCHES_UNTIL_PROMPT_START) {
                // The day length is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in
                // int arithmetic.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                    // Overwrites the count put on the editor above, so the single apply stores 0.
                    editor.putLong("upgrade_reminder_launch_count_call_u", 0);
                    activity.startActivity(new Intent(activity, UpgradeActivity.class));
                }
            }

            // Also saves the first-launch time, so it is set only on the first counted launch.
            SharedPreferencesCompat.apply(editor);
        } catch(Exception e) {
            Log.e("callX", e.toString());
        }
    }

}
