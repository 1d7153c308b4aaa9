/*
 * Runs as a started service that uploads recordings listed in a Tape queue file to the signed-in
 * user's Google Drive. Before starting it, start2 checks the shared serviceRunning flag, the queue
 * and the Wi-Fi-only setting. onStartCommand moves the service to the foreground and hands runSync
 * to a worker thread. That thread builds the Drive client, waits briefly for a network, and then
 * finds or creates the callu, allcalls and favorites folders, caching their IDs in default
 * preferences. uploadNextFile then uploads the path at the head of the queue, removes it on
 * success and calls itself for the next one; the paths that end a run clear serviceRunning and, on
 * API 26 and up, stop the service.
 */
package com.zenrelix.common;

import com.zenrelix.callu.BuildConfig;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.zenrelix.callu.Constants;
import com.zenrelix.callu.MainAppData;
import com.zenrelix.callu.CallDataManager;
import com.zenrelix.callu.CallRecorder;
import com.zenrelix.callu.FileOperations;
import com.zenrelix.callu.ErrorReporter;
import com.zenrelix.callu.ExportedFile;
import com.zenrelix.callu.NetworkUtils;
import com.zenrelix.callu.R;
import com.zenrelix.callu.AnalyticsTracker;

import com.zenrelix.lib.util.SharedPreferencesCompat;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class GoogleDriveService extends Service {

    /**
     * start2 sets this before starting the service, and each path that ends a run resets it. While
     * it is true, further start2 calls return at once.
     */
    static boolean serviceRunning = false;

    /**
     * Built once by initDriveService and reused for the rest of this service instance.
     */
    private DriveHelper driveHelper;

    private GoogleAccountCredential credential;

    /**
     * Drive folder IDs, filled by hasFolderIds from preferences or by the find/create chain.
     * Uploads pick between the second and third, and both are created under the first.
     */
    private String callFolderId = null;
    private String allRecordingsFolderId = null;
    private String favoritesFolderId = null;

    public GoogleDriveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. The sync itself
        // always runs from runSync on the thread started below.
        int ret = START_STICKY;
        if (Build.VERSION.SDK_INT >= 26) {
            // A service started with startForegroundService must call startForeground soon
            // afterwards, and start2 uses that start method from API 26 up.
            startForegroundNotification(this);
        }

        // The sync blocks on Tasks.await, which must not be called on the main thread, so it runs
        // on a separate thread.
        Thread thread = new Thread(() -> {
            runSync();
        });

        thread.start();

        return ret;
    }


    /**
     * Polls up to 10 times, sleeping 1000 ms before each check. The wait is therefore at least one
     * second and gives up after about ten. Any exception, including an interrupt during the sleep,
     * ends the wait with false.
     */
    private boolean waitForNetwork() {
        int iterations = 10;
        for (int i = 0; i < iterations; i++) {
            try {
                Thread.sleep(1000);

                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                if (isConnected) {
                    if (BuildConfig.DEBUG) {
                        Log.d("GDriveUtil", "Device Online! ");
                    }
                    return true;
                } else {
                    if (BuildConfig.DEBUG) {
                        Log.d("GDriveUtil", "Device NOT Online sleeping....");
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorReporter.recordError((ex));
                return false;
            }
        }

        return false;
    }


    /**
     * An error while opening or reading the queue counts as not empty, so start2 still starts the
     * service and the run itself finds what is queued.
     */
    private static boolean isQueueEmpty(Context context) {

        boolean isEmpty;

        try {
            FileOperations recordingManager = new FileOperations(context);
            File file = recordingManager.getGdriveQueueFile();
            QueueFile qfile = new QueueFile(file);
            try {
                isEmpty = qfile.isEmpty();
            } finally {
                qfile.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
            isEmpty = false;
        }
        return isEmpty;
    }


    /**
     * Returns without starting in any of three cases, checked in this order: a run is already in
     * progress, the queue is empty, or Wi-Fi-only is set while Wi-Fi is off.
     */
    public static void start2(Context context) {

        if (serviceRunning) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Gdrive Service already running, returning...");
            }
            return;
        }

        if (isQueueEmpty(context)) {
            return;
        }

        boolean wifiOnly = MainAppData.getInstance().getWifiOnlyGdrive();
        if(wifiOnly && !NetworkUtils.isWifiConnected(context)) {
            return;
        }


        if (BuildConfig.DEBUG) {
            Log.d("GDriveUtil", "Starting Gdrive Service...");
        }
        // Set before the start request, so a call arriving in between returns early. It is reset
        // if the start request throws.
        serviceRunning = true;
        try {
            Intent intent = new Intent(context, GoogleDriveService.class);
            // Below O a plain startService is used. From O on, the foreground start matches the
            // startForeground call in onStartCommand.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(intent);
            } else {
                ContextCompat.startForegroundService(context, intent);
            }
        } catch (Exception ex) {
            serviceRunning = false;
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }


    private boolean initDriveService(Context context) {

        // Once driveHelper exists, the account is not checked again. The first call needs a
        // signed-in Google account and returns false without one.
        if (driveHelper == null) {
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);

            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "GoogleSignInAccount: " + (signInAccount != null ? signInAccount.getAccount(): "null"));
            }
            if (signInAccount == null) {
                return false;
            }

            // The credential is limited to the drive.file scope, which covers only files the app
            // creates or opens. It is kept in a field because uploadFile is handed it too.
            credential = GoogleAccountCredential.usingOAuth2(
                    context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(signInAccount.getAccount());
            Drive googleDriveService = new com.google.api.services.drive.Drive
                    .Builder(
                    new NetHttpTransport(),
                    JacksonFactory.getDefaultInstance(),
                    credential)
                    .setApplicationName(getString(R.string.in_app_name))
                    .build();

            driveHelper = new DriveHelper(googleDriveService);

            return true;
        } else {
            return true;
        }
    }


    private void runSync() {

        if (BuildConfig.DEBUG) {
            Log.d("GDriveUtil", "Gdrive Service Started!");
        }

        // A missing sign-in is treated as an unlinked Drive. The link flag is cleared, the start
        // job is cancelled if no other cloud target needs it, and the not-linked notification is
        // shown.
        boolean connectedToService = initDriveService(this);
        if (!connectedToService) {
            MainAppData.getInstance().setGdriveLinked(false);
            if (CloudStartJobUtil.shouldCancelJob(this)) {
                CloudStartJobUtil.cancelJob(this);
            }
            String message = getResources().getString(R.string.gdrive_not_linked);
            AnalyticsTracker.showNotification(this,
                    8, message);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }
            return;
        }

        // The network wait happens only after sign-in succeeds. Without a connection inside the
        // polling window, the run ends and the queue is left untouched.
        boolean hasNetwork = waitForNetwork();
        if (!hasNetwork) {
            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }
            return;
        }

        // startSync runs the whole folder and upload chain synchronously on this thread. Those
        // methods catch their own exceptions, so this catch only sees what escapes them.
        try {
            startSync(this);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        } finally {
            Log.i("GDriveUtil", "Service exited...");
        }
    }

    /**
     * With all three folder IDs known, it goes straight to uploading; otherwise the folder search
     * starts at the root.
     */
    public void startSync(Context context) {

        if (hasFolderIds(context)) {
            uploadNextFile(context);
        } else {
            findCallUFolder(context);
        }

    }

    /**
     * Copies each stored ID into its field and leaves a field unchanged when its key is absent.
     * Returns true only when all three fields are then non-null. For example, a stored callu ID
     * with no favorites ID returns false, and the search runs again.
     */
    private boolean hasFolderIds(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String temp = defaultPrefs.getString("PREF_CALL_U_FOLDER_DRIVE_ID", null);
        if (temp != null) {
            callFolderId = temp;
        }
        temp = defaultPrefs.getString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
        if (temp != null) {
            allRecordingsFolderId = temp;
        }
        temp = defaultPrefs.getString("PREF_FAVORITES_FOLDER_DRIVE_ID", null);
        if (temp != null) {
            favoritesFolderId = temp;
        }

        return callFolderId != null && allRecordingsFolderId != null && favoritesFolderId != null;
    }


    /**
     * Search chain: callu at the root, then allcalls, then favorites, then upload. When callu is
     * missing, all three folders are created instead; a missing subfolder is created from there on.
     */
    private void findCallUFolder(Context context) {
        if (BuildConfig.DEBUG) {
            Log.d("GDriveUtil", "Starting findVoiceXFolder");
        }

        try {

            Task<String> fileTask = driveHelper.findFolder("callu", null /* parentId */);
            // 5 * 1L * 60000L is 300,000 ms, a five-minute limit, and a timeout throws into the
            // catch below. The code treats a null ID as no folder found.
            callFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);

            if (callFolderId != null) {
                if (BuildConfig.DEBUG) {
                    Log.d("GDriveUtil", "Found callx folder");
                }

                saveFolderId(context, "PREF_CALL_U_FOLDER_DRIVE_ID", callFolderId);
                findAllRecordingsFolder(context);
            } else {
                if (BuildConfig.DEBUG) {
                    Log.d("GDriveUtil", "No callx folder");
                }
                createFolders2(context);
            }
        } catch (Exception e) {
            // An error in this first search is handled as a lost link: the link flag is cleared,
            // the job may be cancelled and the user is notified. Failures in the later steps only
            // end the run.
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Error while searching for callx folder: " + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            MainAppData.getInstance().setGdriveLinked(false);
            if (CloudStartJobUtil.shouldCancelJob(context)) {
                CloudStartJobUtil.cancelJob(context);
            }

            String message = getResources().getString(R.string.gdrive_not_linked);
            AnalyticsTracker.showNotification(context,
                    8, message);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }
    }

    private void createFolders2(Context context) {
        if (BuildConfig.DEBUG) {
            Log.d("GDriveUtil", "createFolders()");
        }

        try {
            // Reached only when the root search found no callu folder. From here the two
            // subfolders are created directly rather than searched for.
            Task<String> fileTask = driveHelper.createFolder("callu", null /* parentId */);
            callFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "created voicex");
            }

            saveFolderId(context, "PREF_CALL_U_FOLDER_DRIVE_ID", callFolderId);
            createAllRecordingsFolder(context);

        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Couldn't create voicex folder: " + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }
    }


    private void findAllRecordingsFolder(Context context) {

        try {
            Task<String> fileTask = driveHelper.findFolder("allcalls",
                    callFolderId /* parentId */);
            // Searched under the callu folder found above. If it is absent, it is created there,
            // and the chain continues with favorites either way.
            allRecordingsFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);
            if (allRecordingsFolderId != null) {
                if (BuildConfig.DEBUG) {
                    Log.d("GDriveUtil", "found allrecordings");
                }
                saveFolderId(context, "PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
                findFavoritesFolder(context);
            } else {
                createAllRecordingsFolder(context);
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Error while searching for allrecordings folder: " + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }

    }

    private void createAllRecordingsFolder(Context context) {
        try {
            Task<String> fileTask = driveHelper.createFolder("allcalls",
                    callFolderId /* parentId */);
            allRecordingsFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Created allrecordings");
            }
            saveFolderId(context, "PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
            createFavoritesFolder(context);
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Couldn't create all recordings folder" + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }
    }

    private void findFavoritesFolder(Context context) {
        try {
            Task<String> fileTask = driveHelper.findFolder("favorites",
                    callFolderId /* parentId */);
            // Both branches end in uploadNextFile, so uploading starts only after all three IDs
            // are set and saved.
            favoritesFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);
            if (favoritesFolderId != null) {
                if (BuildConfig.DEBUG) {
                    Log.d("GDriveUtil", "found favorites");
                }
                saveFolderId(context, "PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
                uploadNextFile(context);
            } else {
                createFavoritesFolder(context);
            }
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Error while searching for favorites folder: " + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }
    }

    private void createFavoritesFolder(Context context) {
        try {
            Task<String> fileTask = driveHelper.createFolder("favorites",
                    callFolderId /* parentId */);
            favoritesFolderId = Tasks.await(fileTask, 5 * 1L * 60000L, TimeUnit.MILLISECONDS);
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Created favorites");
            }
            saveFolderId(context, "PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
            uploadNextFile(context);
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Couldn't create favorites folder" + e.getMessage());
            }
            ErrorReporter.logMessage(e.getMessage());
            ErrorReporter.recordError(e);

            serviceRunning = false;
            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

        }
    }

    /**
     * Each call uploads at most the head of the queue and calls itself again after a success or a
     * retry result. The chain therefore lasts until the queue is empty or a step ends the run.
     */
    private void uploadNextFile(Context context) {
        // Handle previous upload result

        boolean waitForLastUpload = MainAppData.getInstance().setGdriveRetryCount(1);
        if (!waitForLastUpload) {
            // reset the pending file's flag and restart the queue
            String fileName = readQueueFile();
            // readQueueFile also removes that path from the queue, so the next queued path becomes
            // the one uploaded below. The record for the removed path is set back to idle.
            CallDataManager.getInstance().setRecordFlag(context, fileName, FileOperations.STATUS_IDLE);
            MainAppData.getInstance().setGdriveRetryCount(0);
        }



        // Only peeks, leaving the path queued. A null here means the queue is empty or could not
        // be read, and the run ends with the retry count reset to 0.
        ExportedFile gDriveData = loadQueuedUpload();
        if (gDriveData == null) {
            // queue is empty
            serviceRunning = false;
            MainAppData.getInstance().setGdriveRetryCount(0);

            if (Build.VERSION.SDK_INT >= 26) {
                stopSelf();
            }

            return;
        } else {

            // Checked for every file, so a run that loses Wi-Fi while Wi-Fi-only is set stops
            // before the next upload and leaves the head queued.
            boolean wifiOnly = MainAppData.getInstance().getWifiOnlyGdrive();
            if(wifiOnly && !NetworkUtils.isWifiConnected(context)) {
                serviceRunning = false;
                if (Build.VERSION.SDK_INT >= 26) {
                    stopSelf();
                }
                return;
            }

            if (BuildConfig.DEBUG) {
                Log.d("GDriveUtil", "Starting upload to Drive...");
            }
            try {
                // The head is read a second time inside the try. A null at this point is reported
                // as an error instead of being treated as an empty queue.
                gDriveData = loadQueuedUpload();
                if (gDriveData == null) {
                    ErrorReporter.recordError(new RuntimeException("gDriveData is null"));

                    serviceRunning = false;
                    if (Build.VERSION.SDK_INT >= 26) {
                        stopSelf();
                    }

                    return;
                }

                String fileName = gDriveData.file.getName();
                String fullPath = gDriveData.file.getAbsolutePath();
                String folderId;
                // displayName holds the whole queued path. A path such as .../allcalls/rec.m4a
                // goes to the allcalls folder, and any path without that word goes to favorites.
                if (gDriveData.displayName.contains("allcalls")) {
                    folderId = allRecordingsFolderId;
                } else {
                    folderId = favoritesFolderId;
                }

                Task<String> uploadFileTask = driveHelper.
                        uploadFile(context, fileName, fullPath, folderId, credential);
                String result = null;

                // 30 * 1L * 60000L is 1,800,000 ms, thirty minutes for one upload. A timeout
                // throws into the outer catch, and the file stays at the head of the queue.
                result = Tasks.await(uploadFileTask, 30 * 1L * 60000L, TimeUnit.MILLISECONDS);

                if (result != null) {
                    if (result.equals("CREATE_FILE_SUCCESS")) {
                        if (BuildConfig.DEBUG) {
                            Log.d("GDriveUtil", "Created a file");
                        }

                        // The record is marked done before readQueueFile removes the head, and the
                        // retry count returns to 0 for the next file.
                        CallDataManager.getInstance().
                                setRecordFlag(context, fullPath, FileOperations.STATUS_DONE);
                        MainAppData.getInstance().setGdriveRetryCount(0);
                        readQueueFile();

                        // Let the main thread know, about the metadata update
                        try {
                            // A failed broadcast is only reported; the chain still goes on to the
                            // next file.
                            Intent syncIntent = new Intent(Constants.syncFileChangedAction);
                            CallRecorder.loadingData = true;
                            syncIntent.putExtra("sync_status", 1);
                            syncIntent.putExtra("position", 1);
                            syncIntent.putExtra("index", 0);
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
                            manager.sendBroadcast(syncIntent);
                            if (BuildConfig.DEBUG) {
                                Log.d("GDriveUtil", "Sync finished");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.recordError(e);

                        }

                        uploadNextFile(context);
                    } else if (result.equals("CREATE_FILE_RETRY")) {
                        // The head is not removed. After a 30-second pause, the next call tries
                        // the same file again, subject to the retry-count check at its start. An
                        // interrupt only cuts the pause short.
                        try {
                            long milliseconds = 30000;
                            Thread.sleep(milliseconds);
                        } catch (InterruptedException ex) {
                        }
                        if (BuildConfig.DEBUG) {
                            Log.d("GDriveUtil", "Retry upload");
                        }
                        uploadNextFile(context);

                    } else {
                        // Any other result, like a null one, ends the run with the file still at
                        // the head of the queue, to be tried on a later start.
                        if (BuildConfig.DEBUG) {
                            Log.d("GDriveUtil", "Result unknown");
                        }
                        ErrorReporter.recordError(new NullPointerException("Result unknown"));

                        serviceRunning = false;
                        if (Build.VERSION.SDK_INT >= 26) {
                            stopSelf();
                        }

                    }
                } else {
                    if (BuildConfig.DEBUG) {
                        Log.d("GDriveUtil", "Result is null");
                    }
                    ErrorReporter.recordError(new NullPointerException("Result is null"));

                    serviceRunning = false;
                    if (Build.VERSION.SDK_INT >= 26) {
                        stopSelf();
                    }

                }
            } catch (Exception e) {
                if (BuildConfig.DEBUG) {
                    Log.d("GDriveUtil", "Error while trying to create the file: " + e.getMessage());
                }
                ErrorReporter.logMessage(e.getMessage());
                ErrorReporter.recordError(e);

                serviceRunning = false;
                if (Build.VERSION.SDK_INT >= 26) {
                    stopSelf();
                }

            }

        }
    }


    /**
     * Returns the head path of the queue in the platform default charset and removes it, so the
     * paths queued after it stay for the next uploads. Returns null on any error.
     */
    private String readQueueFile() {
        try {
            File hprofFile = new File(this.getFilesDir(), "queue-file-gdrive");
            QueueFile qfile = new QueueFile(hprofFile);

            // close runs in finally so the queue file is released even when peek or remove throws.
            try {
                byte[] data = qfile.peek();
                String fileName = new String(data);
                qfile.remove();
                return fileName;
            } finally {
                qfile.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
            return null;
        }
    }

    /**
     * Builds an ExportedFile from the head path without removing it, and both file and displayName
     * come from the same string. Returns null when the queue is empty or reading fails.
     */
    private ExportedFile loadQueuedUpload() {
        ExportedFile gDriveData = null;
        try {
            File hprofFile = new File(this.getFilesDir(), "queue-file-gdrive");
            QueueFile qfile = new QueueFile(hprofFile);

            byte[] data = qfile.peek();
            qfile.close();

            if (data != null) {
                String fileName = null;
                fileName = new String(data);
                gDriveData = new ExportedFile();
                gDriveData.file = new File(fileName);
                gDriveData.displayName = fileName;
                System.currentTimeMillis();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
            clearQueueFile();
        }
        return gDriveData;
    }

    /**
     * Removes every entry from the queue file. Only IOException is caught here.
     */
    private void clearQueueFile() {
        try {
            File hprofFile = new File(this.getFilesDir(), "queue-file-gdrive");
            QueueFile qfile = new QueueFile(hprofFile);

            qfile.clear();
            qfile.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            ErrorReporter.recordError(ex);
        }
    }

    /**
     * Stored so that hasFolderIds finds the ID on later runs and the Drive folder search is
     * skipped.
     */
    private void saveFolderId(Context context, String key, String value) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString(key, value);
        SharedPreferencesCompat.apply(editor);
    }

    private void startForegroundNotification(Context context) {
        if (BuildConfig.DEBUG) {
            Log.d("GDriveUtil", "startForeground");
        }

        NotificationCompat.Builder builder;
        Notification notification;
        // A foreground service must post a notification even when the user has turned
        // notifications off. In that case a blank one with an empty icon is built on the same
        // channel.
        if (MainAppData.getInstance().getDisplayNotifications()) {
            builder =
                    new NotificationCompat.Builder(context,
                            "channel_04");
            builder.setContentTitle(context.getString(R.string.google_drive));
            builder.setContentText(context.getString(R.string.uploading));
            builder.setSmallIcon(R.drawable.ic_cloud_upload_white_24dp);
            notification = builder.build();
        } else {
            //hide the generic Android notification for Oreo and up
            builder =
                    new NotificationCompat.Builder(context,
                            "channel_04");
            builder.setContentTitle("");
            builder.setContentText("");
            builder.setSmallIcon(R.drawable.empty);
            notification = builder.build();

        }
        startForeground(333, notification);
    }

}
