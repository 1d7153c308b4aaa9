package com.zenrelix.callu;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Records one call. PhoneCallListener starts it with the number ("phonenumber") and direction
 * ("calltype"); it makes the output file through FileOperations and runs an AudioRecordingThread
 * into it. Stopping the service stops the thread, finishes the file, queues it for auto-sync and
 * posts the new-recording notification.
 */
public class RecordService extends Service {
    private static final String TAG = "CallRecorder";
    private static final int RECORDING_NOTIFICATION_ID = 1;

    private final ServiceBinder binder = new ServiceBinder();
    private FileOperations fileOperations;
    private AudioRecordingThread recordingThread;

    /** From Android O on, a service started from the background must be a foreground service. */
    public static void startForegroundService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder.setService(this);
        NotificationHelper.of(this).setupChannels();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showRecordingIcon();
        // One recording per service: a second start during the call changes nothing.
        if (recordingThread != null || intent == null) {
            return START_NOT_STICKY;
        }

        fileOperations = new FileOperations(this);
        fileOperations.setDirection(null, intent.getStringExtra("calltype"), 0, 0);
        File file = fileOperations.createOutputFile(intent.getStringExtra("phonenumber"));
        if (file == null) {
            Log.e(TAG, "RecordService, no output file, not recording");
            stopSelf();
            return START_NOT_STICKY;
        }
        // The listener's record of this call follows the file, for the after-call screen.
        if (PhoneCallListener.currentRecord != null) {
            PhoneCallListener.currentRecord.file = file;
        }

        recordingThread = new AudioRecordingThread(this);
        recordingThread.prepare(file.getAbsolutePath());
        recordingThread.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recordingThread != null) {
            recordingThread.stopRecording();
            waitForWriter(recordingThread.fileWriter);
            recordingThread = null;

            FileInfo info = fileOperations.finishRecording();
            if (info != null) {
                MainAppData settings = MainAppData.getInstance();
                settings.setNewRecoringsCount(settings.getNewRecoringsCount() + 1);
                fileOperations.autoSyncAllCalls(info.file);
                if (settings.getDisplayAfterCallNotification()) {
                    try {
                        AnalyticsTracker.showRecordingNotification("", info.endTime, "", this, info);
                    } catch (Exception e) {
                        Log.e(TAG, "RecordService, notification failed", e);
                    }
                }
            }
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * The MP3 encoder writes its last frames on its own thread after being stopped; the file is
     * finished only after that (at most 3 s).
     */
    private void waitForWriter(AudioEventListener writer) {
        if (writer instanceof Thread) {
            try {
                ((Thread) writer).join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The ongoing "recording" notification. From Android O on a foreground service must show one;
     * before that it is shown only when the notification-bar icon setting is on.
     */
    private void showRecordingIcon() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && !MainAppData.getInstance().getDisplayNotifications()) {
            return;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CallRecorder.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, "channel_01")
                .setSmallIcon(R.drawable.new_laucher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.recording_call))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        startForeground(RECORDING_NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
