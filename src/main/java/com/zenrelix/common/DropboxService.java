/*
 * Uploads recorded call files to Dropbox, one at a time, taking their paths from a persistent
 * queue file during JobIntentService work. scheduleSync sets the static alreadyRunning flag before
 * enqueueing, so calls made while a run is pending or active are dropped. onHandleWork clears the
 * flag on each of its exit paths. Each loop pass peeks at the queue head and uploads that file in
 * overwrite mode. It removes the entry only after a successful upload and then stores STATUS_DONE
 * for the path.
 */
package com.zenrelix.common;

import com.zenrelix.callu.BuildConfig;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.zenrelix.callu.MainAppData;
import com.zenrelix.callu.CallDataManager;
import com.zenrelix.callu.CallRecorder;
import com.zenrelix.callu.FileOperations;
import com.zenrelix.callu.ClientHolder;
import com.zenrelix.callu.Constants;
import com.zenrelix.callu.Consts;
import com.zenrelix.callu.ErrorReporter;
import com.zenrelix.callu.NetworkUtils;
import com.zenrelix.callu.R;
import com.zenrelix.callu.AnalyticsTracker;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.UploadBuilder;
import com.dropbox.core.v2.files.WriteMode;
import com.squareup.tape.QueueFile;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class DropboxService extends JobIntentService
{
    public static String LOG_TAG = "DropboxService";
    /**
     * Shared by scheduleSync and onHandleWork as a one-run-at-a-time guard. It also controls the
     * upload loop, so clearing it ends the run after the current file.
     */
    static boolean alreadyRunning;

    public static void scheduleSync(Context context)
    {
        if (alreadyRunning)
        {
            Log.i(LOG_TAG, "alreadyRunning is true, abandoning....");
            return;
        }

        // With the Wi-Fi-only setting on and no Wi-Fi, nothing is enqueued and the flag stays
        // false, so a later call can still start a run.
        if (MainAppData.getInstance().getWifiOnlyDropbox() && !NetworkUtils.isWifiConnected(context))
        {
            return;
        }

        // Set before enqueueing, so a second call that arrives before onHandleWork starts is also
        // dropped.
        alreadyRunning = true;
        JobIntentService.enqueueWork(context, DropboxService.class, Consts.JOB_ID_DROPBOX_SERVICE, new Intent());
    }

    private void broadcastSyncStatus(Context context)
    {
        // Sets the shared CallRecorder.loadingData flag. It then tells local listeners of
        // syncFileChangedAction that sync status changed, with sync_status 1 and index 0.
        CallRecorder.loadingData = true;
        Intent intent = new Intent(Constants.syncFileChangedAction);
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Stores the given status for filePath through CallDataManager and does no network work. Any
     * failure is only logged.
     */
    private void uploadFile(Context context, String filePath, int status)
    {
        try
        {
            CallDataManager contacts = CallDataManager.getInstance();
            contacts.setRecordFlag(context, filePath, status);
        }
        catch (Exception exc)
        {
            Log.e(LOG_TAG, "", exc);
        }
    }

    // Returns the head of the upload queue without removing it
    private String readQueueFile()
    {
        try
        {
            // Opens the queue fresh on each call and closes it after peeking, so no handle is held
            // between loop passes. An empty queue or any exception gives null.
            File file = new File(getFilesDir(), "queue-file");
            QueueFile queueFile = new QueueFile(file);
            byte[] data = queueFile.peek();
            queueFile.close();

            if (data != null)
            {
                String filePath = new String(data);
                return filePath;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }

        return null;
    }

    // Returns the head of the upload queue and removes it
    private String drainQueueFile()
    {
        // If the queue is empty, peek returns null and new String(null) throws. The exception is
        // caught and null is returned with nothing removed. The finally block closes the queue
        // either way.
        String filePath = null;

        try
        {
            File file = new File(getFilesDir(), "queue-file");
            QueueFile queueFile = new QueueFile(file);
            try {
                byte[] data = queueFile.peek();
                filePath = new String(data);
                queueFile.remove();
            } finally {
                queueFile.close();
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return null;
        }

        return filePath;
    }

    @Override
    public void onHandleWork(Intent intent) {
        Context context = this;

        if (context == null)
        {
            alreadyRunning = false;
            ErrorReporter.recordError(new NullPointerException("Context is null"));
            return;
        }

        // The Wi-Fi check is repeated because conditions can change between enqueueing and
        // running. Each early return must clear alreadyRunning, or scheduleSync would refuse every
        // later run.
        if (MainAppData.getInstance().getWifiOnlyDropbox() && !NetworkUtils.isWifiConnected(this))
        {
            alreadyRunning = false;
            return;
        }

        // Blocks for up to about 10 seconds waiting for any connection.
        if (!waitForNetwork())
        {
            alreadyRunning = false;
            return;
        }

        boolean fileUploaded = false;
        String filePath = null;

        try
        {
            if (BuildConfig.DEBUG)
            {
                Log.d(LOG_TAG, "Starting upload....");
            }

            String accessToken = MainAppData.getInstance().getDropboxAccessToken();
            // The client is set up once per run from the stored access token and then shared by
            // every upload in the loop.
            ClientHolder.init(accessToken);

            while (alreadyRunning)
            {
                // Peeks without removing, so an upload that throws leaves the entry queued for the
                // next run, unless the retry handling below drops it.
                filePath = readQueueFile();

                if ((filePath != null) && (filePath.length() > 0))
                {
                    // Checked again on each file, so losing Wi-Fi stops the run before the next
                    // upload and leaves the remaining entries queued.
                    if (MainAppData.getInstance().getWifiOnlyDropbox() && !NetworkUtils.isWifiConnected(this))
                    {
                        alreadyRunning = false;
                        break;
                    }

                    if (BuildConfig.DEBUG)
                    {
                        Log.d(LOG_TAG, "Found file for upload: " + filePath);
                    }

                    File file = new File(filePath);

                    if (file.exists())
                    {
                        FileInputStream inputStream = new FileInputStream(filePath);

                        DbxClientV2Base client = ClientHolder.getClient();

                        String folderPart;
                        if (filePath.contains("/callu/allcalls/"))
                        {
                            folderPart = "/allcalls";
                        }
                        else
                        {
                            folderPart = "/favorites";
                        }

                        String targetPath = folderPart + "/" + file.getName();

                        UploadBuilder builder = client.files().uploadBuilder(targetPath);
                        // Overwrite mode means uploading the same queue entry again replaces the
                        // earlier copy instead of failing with a conflict.
                        builder.withMode(WriteMode.OVERWRITE);
                        try
                        {
                            builder.uploadAndFinish(inputStream);
                        }
                        finally
                        {
                            // Closes the local stream even when the upload throws.
                            inputStream.close();
                        }

                        // The entry is removed only after uploadAndFinish returns, so a failed
                        // upload never loses a queued file.
                        drainQueueFile();
                        fileUploaded = true;
                        uploadFile(this, filePath, FileOperations.STATUS_DONE);
                        // A successful upload resets the retry counter used in the general
                        // exception handler.
                        MainAppData.getInstance().setDropboxRetryCount(0, this);

                        if (BuildConfig.DEBUG)
                        {
                            Log.d(LOG_TAG, "File uploaded to Dropbox:" + filePath);
                        }
                    }
                    else
                    {
                        if (BuildConfig.DEBUG)
                        {
                            Log.d(LOG_TAG, "File does not exist");
                        }

                        // Entries whose file is gone are dropped without touching the retry
                        // counter, so they cannot block the queue.
                        drainQueueFile();
                    }
                }
                else
                {
                    if (BuildConfig.DEBUG)
                    {
                        Log.d(LOG_TAG, "Nothing to upload, out a here...");
                    }

                    // no more files in the action queue
                    alreadyRunning = false;
                }
            }

        }
        catch (InvalidAccessTokenException dboxExc)
        {
            // A rejected token marks Dropbox as unlinked and cancels the cloud start job when
            // CloudStartJobUtil allows it. It then flags the token error and, if notifications are
            // enabled, shows a not-linked notice. The queue head stays queued.
            dboxExc.printStackTrace();
            MainAppData appSettings = MainAppData.getInstance();
            appSettings.setDropboxLinked(false);
            if (CloudStartJobUtil.shouldCancelJob(this)) {
                CloudStartJobUtil.cancelJob(this);
            }
            appSettings.setDropboxTokenError(true);

            if (appSettings.getDisplayNotifications()) {
                AnalyticsTracker.showNotification(this, 4, getResources().getString(R.string.not_linked));
            }
        }
        catch (FileNotFoundException fnfE)
        {
            // The file existed but could not be opened, so its entry is dropped to stop the next
            // run from failing on it again.
            drainQueueFile();
            fnfE.printStackTrace();
            ErrorReporter.recordError(fnfE);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();

            // Any other failure calls setDropboxRetryCount(1, ...). When that returns false, the
            // head entry is dropped, its record is set to STATUS_IDLE and the counter is reset.
            // Otherwise the entry stays for the next run.
            if(!MainAppData.getInstance().setDropboxRetryCount(1, this))
            {
                try {
                    drainQueueFile();
                    uploadFile(this, filePath, FileOperations.STATUS_IDLE);
                    MainAppData.getInstance().setDropboxRetryCount(0, this);
                }
                catch(Exception error)
                {
                    error.printStackTrace();
                }
            }
        }
        finally
        {
            Log.i(LOG_TAG, "Exiting, alreadyrunning:" + alreadyRunning);
            // Cleared here as well, so an exception cannot leave the guard set and block all later
            // scheduleSync calls.
            alreadyRunning = false;

            // Listeners are told about a change only if at least one file was uploaded in this
            // run.
            if (fileUploaded)
            {
                broadcastSyncStatus(this);
            }
        }
    }

    /**
     * Makes up to 5 checks, sleeping 2000 ms before each one. For example, a connection first seen
     * on the third check returns true after about 6 s. No connection in 5 checks returns false
     * after about 10 s, and an interrupt or a failing check returns false at once.
     */
    private boolean waitForNetwork()
    {
        boolean result = false;
        int max_retry = 5;

        int counter = 0;
        while (counter < max_retry)
        {
            counter++;

            try
            {
                Thread.sleep(2000);
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if ((info != null) && (info.isConnected()))
                {
                    if (BuildConfig.DEBUG)
                    {
                        Log.d(LOG_TAG, "Device Online! ");
                    }
                    result = true;
                    break;
                }
                else
                {
                    if (BuildConfig.DEBUG)
                    {
                        Log.d(LOG_TAG, "Device NOT Online sleeping....");
                    }
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
                break;
            }
        }

        return result;
    }
}
