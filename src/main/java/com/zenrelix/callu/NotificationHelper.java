/*
 * Registers the app's four notification channels, each with a localized name and low importance,
 * on API 26 and above. of makes a new helper for a context, and setupChannels builds and registers
 * every channel; on older versions it does nothing.
 */
package com.zenrelix.callu;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Notifications posted on a channel must use these exact ids; a changed id would register a
     * separate channel.
     */
    static final String CHANNEL_1 = "channel_01";
    static final String CHANNEL_2 = "channel_02";
    static final String CHANNEL_3 = "channel_03";
    public static final String CHANNEL_4 = "channel_04";

    private final Context mContext;

    public static NotificationHelper of(Context context) {
        return new NotificationHelper(context);
    }

    private NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Acquires the system notifications manager
     *
     * @return the notifications manager
     */
    private NotificationManager getManager() {
        return (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * TargetApi only quiets the lint check, so these builders must be called behind an API 26
     * guard as setupChannels does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel newChannel1() {
        String name = mContext.getString(R.string.notif_call_recording);
        return new NotificationChannel(CHANNEL_1, name, NotificationManager.IMPORTANCE_LOW);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel newChannel2() {
        String name = mContext.getString(R.string.notif_after_call);
        return new NotificationChannel(CHANNEL_2, name, NotificationManager.IMPORTANCE_LOW);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel newChannel3() {
        String name = mContext.getString(R.string.notif_system);
        return new NotificationChannel(CHANNEL_3, name, NotificationManager.IMPORTANCE_LOW);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel newChannel4() {
        String name = mContext.getString(R.string.google_drive);
        return new NotificationChannel(CHANNEL_4, name, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Can be called again: for an id that already exists the system updates the name and keeps the
     * importance the user chose.
     */
    void setupChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One try covers all four calls, so an exception on one skips the rest and is logged
            // and reported instead of thrown.
            try {
                NotificationManager mgr = getManager();
                mgr.createNotificationChannel(newChannel1());
                mgr.createNotificationChannel(newChannel2());
                mgr.createNotificationChannel(newChannel3());
                mgr.createNotificationChannel(newChannel4());
            } catch (Exception ex) {
                Log.e(TAG, "setupChannels", ex);
                Crashlytics.logException(ex);
            }
        }
    }


}
