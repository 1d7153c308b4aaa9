/*
 * Builds and posts the app's notifications and the duration strings they show.
 * showRecordingNotification posts the recording-finished notification under id 3, with play and
 * share actions. The play action carries the file's location and details as intent extras.
 * cancelRecordingsNotification removes that same id 3. showNotification posts a plain message
 * under a caller-chosen id, with a delete intent that reports the dismissal. The two private
 * formatters turn a second count into mm:ss or hh:mm:ss text.
 */
package com.zenrelix.callu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.sql.Date;

public class AnalyticsTracker {
    /**
     * Cancels id 3, the id showRecordingNotification posts under, so the recording notification
     * disappears. Resource or system-service failures are only printed.
     */
    public static void cancelRecordingsNotification(Context context) {
        try {
            int recordings = MainAppData.getInstance().getNewRecoringsCount();
            Resources res = context.getResources();
            String title = String.format(res.getString(R.string.new_recordings), recordings);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a second count given as text, for example "3725" becomes 1 h 2 min 5 s, giving
     * "01:02:05", and "65" gives "01:05". Text that isn't an integer falls back to "00:00".
     */
    private static String formatDurationString(String duration) {
        try {
            int seconds = Integer.parseInt(duration);
            int hours = seconds / 3600;
            int min = (seconds % 3600) / 60;
            int sec = seconds % 60;

            if (hours > 0) {
                return String.format("%02d:%02d:%02d", hours, min, sec);
            } else {
                return String.format("%02d:%02d", min, sec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00";
    }

    /**
     * The notification id doubles as the request code, so each id gets its own PendingIntent. The
     * id also travels as an extra, so the receiver knows which notification was dismissed.
     */
    private static PendingIntent createDismissIntent(Context context, int id) {
        Intent intent = new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("com.my.app.notificationId", id);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        id, intent, PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent;
    }

    /**
     * Same layout as formatDurationString, built with twoDigits instead of String.format, for
     * example 59 gives "00:59" and 3600 gives "01:00:00".
     */
    private static String formatDuration(int seconds) {
        String duration;
        int hours = seconds / 3600;
        int min = (seconds % 3600) / 60;
        int sec = seconds % 60;

        if (hours > 0) {
            duration = twoDigits(hours) + ":" + twoDigits(min) + ":" + twoDigits(sec);
        } else {
            duration = twoDigits(min) + ":" + twoDigits(sec);
        }

        return duration;
    }

    private static String twoDigits(int n) {
        // Pads 0 to 9 with a leading zero; values of 10 or more, including 100 and above, come
        // back unchanged.
        return n == 0 ? "00" : n / 10 == 0 ? "0" + n : String.valueOf(n);
    }

    /**
     * duration must be an integer string and fileInfo.startTime a millisecond count: both are
     * parsed below with no catch, unlike the title text. A parse failure therefore throws to the
     * caller.
     */
    public static void showRecordingNotification(String tag, String duration, String detail, Context context, FileInfo fileInfo) {
        String formattedDuration = formatDurationString(duration);
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent playIntent = new Intent(context, CallPlayer.class);
        Intent shareIntent = new Intent(context, CallRecorder.class);
        // Fills the contact fields of fileInfo before they are read into the extras and title
        // below, so this call must stay ahead of them.
        CallDataManager.getInstance().fillContactInfo(fileInfo);

        String fullPath = fileInfo.folder;
        String timeStamp = fileInfo.startTime;
        long timeStampLong = Long.parseLong(timeStamp);
        // The start time in milliseconds is rendered with the device's default locale and time
        // zone for the "date" extra.
        Date tstamp = new Date(timeStampLong);
        String strDate = tstamp.toLocaleString();
        String defaultLocation;
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 29 the fallback location is used, below it the storage location; either may be
        // null, which is reported and ends the method with no notification.
        if (sdkVersion >= 29) {
            defaultLocation = MainAppData.getInstance().getDefaultLocationFallback();
        } else {
            defaultLocation = MainAppData.getInstance().getDefaultStorageLocation();
        }

        if (defaultLocation == null) {
            ErrorReporter.recordError(new NullPointerException("m_Folder is null"));
            return;
        }
        String fullPath1 = defaultLocation;

        String fullPath11 = fullPath1 + "/" + fileInfo.label;

        // The play URI points to the location plus the file label, while fileInfo.folder travels
        // separately as "fullpath".
        File file = new File(fullPath11);
        Uri intentCallDataUri = Uri.fromFile(file);
        playIntent.setData(intentCallDataUri);
        playIntent.putExtra("fromnotification", true);
        playIntent.putExtra("filename", fileInfo.label);
        playIntent.putExtra("phone", fileInfo.contactName);
        playIntent.putExtra("name", fileInfo.email);
        playIntent.putExtra("date", strDate);
        playIntent.putExtra("userid", fileInfo.source);
        playIntent.putExtra("duration", formatDuration(Integer.parseInt(duration)));
        playIntent.putExtra("intduration", duration);
        playIntent.putExtra("ct", fileInfo.phoneNumber);
        playIntent.putExtra("size", fileInfo.durationSeconds + "");
        playIntent.putExtra("format", fileInfo.note);
        playIntent.putExtra("index", 0);
        playIntent.putExtra("fullpath", fullPath);
        playIntent.putExtra("folder", fullPath1);


        String userTitle;
        // The title prefers the email field when it is non-empty, else contactName, plus the
        // formatted duration, for example "Name (01:05)".
        if (fileInfo.email != null && fileInfo.email.length() > 0) {
            userTitle = fileInfo.email + " (" + formattedDuration + ")";
        } else {
            userTitle = fileInfo.contactName + " (" + formattedDuration + ")";
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "channel_02");

        b.setSmallIcon(R.drawable.new_laucher);
        b.setLargeIcon((BitmapFactory.decodeResource(context.getResources(), R.drawable.new_laucher)));
        b.setContentTitle(context.getResources().getString(R.string.share_email_subject));
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(userTitle);
        b.setStyle(bigText);

        b.setContentText(userTitle);
        b.setPriority(Notification.PRIORITY_MAX);
        b.setVisibility(0);
        b.setContentIntent(contentIntent);

        // Request codes 0, 1 and 2 keep the content, play and share intents apart. Because the
        // codes repeat on every call, FLAG_UPDATE_CURRENT makes the newest recording's extras
        // replace the previous ones.
        PendingIntent playPendingIntent = PendingIntent.getActivity(context, 1, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        b.addAction(R.drawable.ic_play_circle_filled_black_24dp, context.getResources().getString(R.string.btn_play), playPendingIntent);


        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 2, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        b.addAction(R.drawable.ic_share_black_24dp, "share", sharePendingIntent);
        b.setAutoCancel(false);
        Notification n = b.build();
        // On API 21 only, the framework's "right_icon" view is hidden in each layout the built
        // notification carries.
        if (sdkVersion == 21) {
            try {
                Resources r = context.getResources();
                // getIdentifier returns 0 when the id doesn't exist, in which case no layout is
                // touched.
                int id = r.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (id != 0) {
                    if (n.contentIntent != null) {
                        n.contentView.setViewVisibility(id, View.INVISIBLE);
                    }
                    if (n.headsUpContentView != null) {
                        n.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
                    }
                    if (n.bigContentView != null) {
                        n.bigContentView.setViewVisibility(id, View.INVISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing id 3 replaces the previous recording notification instead of stacking a second
        // one.
        manager.notify(3, n);
    }

    /**
     * Posting again with the same id replaces that notification; any failure while building or
     * posting is printed and nothing is shown.
     */
    public static void showNotification(Context context, int id, String message) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CallRecorder.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Lets the dismissal receiver learn the id when the user swipes the notification away.
            PendingIntent dismissIntent = createDismissIntent(context, id);

            String userTitle = message;
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, "channel_03");
            String appName = "callU";
            b.setContentTitle(appName);
            b.setContentText(userTitle);
            b.setSmallIcon(R.drawable.new_laucher);
            b.setLargeIcon((BitmapFactory.decodeResource(context.getResources(), R.drawable.new_laucher)));
            b.setContentIntent(contentIntent);
            b.setDeleteIntent(dismissIntent);
            Notification n = b.build();
            if (Build.VERSION.SDK_INT == 21) {
                Resources r = context.getResources();
                int iconId = r.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (iconId != 0) {
                    if (n.contentView != null) {
                        n.contentView.setViewVisibility(iconId, View.INVISIBLE);
                    }
                    if (n.headsUpContentView != null) {
                        n.headsUpContentView.setViewVisibility(iconId, View.INVISIBLE);
                    }
                    if (n.bigContentView != null) {
                        n.bigContentView.setViewVisibility(iconId, View.INVISIBLE);
                    }
                }
            }
            manager.notify(id, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
