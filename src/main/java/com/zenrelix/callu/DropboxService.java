/*
 * Uploads queued recording files to Dropbox on a background thread, one at a time, reading paths
 * from a persistent tape QueueFile named "queue-file" in the app's files directory. runThisService
 * starts the service unless the static alreadyRunning flag says a pass is underway. The thread
 * then repeatedly peeks at the queue head, uploads that file, and only then removes the entry and
 * marks it synced. An exception ends the pass: token or bad-request errors mark Dropbox unlinked,
 * a missing file is dropped, and other errors go through a retry count. A local broadcast goes out
 * at the end if anything was uploaded.
 */
package com.zenrelix.callu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dropbox.core.BadRequestException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class DropboxService extends Service {
    public static String TAG = "CallRecorder";
    /**
     * Static, so it is shared by every service instance and the upload thread. It is set before
     * the service starts and cleared when the queue is empty or the thread exits.
     */
    static boolean alreadyRunning = false;

    File queuefile;

    /**
     * The flag is set here, before startService, so a second call made while a pass is still
     * running returns without starting anything.
     */
    public static void runThisService(Context c) {

        if (alreadyRunning) {
            Log.i(TAG, "alreadyRunning is true, abandoning....");
            return;
        } else {
            alreadyRunning = true;

            Intent intent = new Intent(c, DropboxService.class);
            c.startService(intent);
        }
    }

    public void onCreate() {
        super.onCreate();
     }

    /**
     * Returns the head path, decoded from the stored bytes with the default charset, without
     * removing it. Returns null on an empty queue or on any error, and the upload loop treats null
     * as nothing left to do.
     */
    private String getNextFile() {
        String filename = null;
        try {

            // Peek at the head of the upload queue without removing it
            File queuefile = new File(getFilesDir(), "queue-file");

            QueueFile queue = new QueueFile(queuefile);

            byte[] bfile = queue.peek();
            queue.close();

            if (bfile != null) {
                filename = new String(bfile);
            }

        }catch (Exception e1) {
            e1.printStackTrace();
        }
        return filename;

    }

    /**
     * Reads the head only to return it, then removes it, and closes the queue in every case. On an
     * empty queue the byte-to-String conversion throws, so the remove is skipped and null is
     * returned.
     */
    private String removeCurrentFile() {
        String filename = null;

        try {

            // Take the head of the upload queue off the queue
            File queuefile = new File(getFilesDir(), "queue-file");

            QueueFile queue = new QueueFile(queuefile);

            try {
                byte[] bfile = queue.peek();
                filename = new String(bfile);

                queue.remove();
            } finally {
                queue.close();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            filename = null;
        }

        return filename;
    }

    /**
     * All work runs on a new thread so uploads stay off the main thread. START_STICKY asks the
     * system to recreate the service if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
         (new Thread(new Runnable() {
            public void run() {
                boolean sendBroadcast = false;
                String fullFileName = null;
                try {
                    try {
                        Log.d(TAG, "Starting upload....");

                        String DROPBOX_TOKEN = MainAppData.getInstance().getDropboxAccessToken();
                        // The client is set up once per pass from the stored token, before any
                        // file is handled.
                        DropboxClientFactory.init(DROPBOX_TOKEN);


                        // Each iteration handles the current queue head. The catches sit outside
                        // this loop, so any exception ends the whole pass rather than just
                        // skipping one file.
                        while (alreadyRunning == true) {
                            fullFileName = getNextFile();

                            // An empty path is treated the same as an empty queue.
                            if (fullFileName != null && fullFileName.length() > 0) {
                                Log.d(TAG, "Found file for upload: " + fullFileName);

                                // Opening the file first means a missing file raises
                                // FileNotFoundException, which drops its entry instead of retrying
                                // it forever.
                                InputStream is = new FileInputStream(fullFileName);
                                try {
                                    DbxClientV2 client = DropboxClientFactory.getClient();

                                    String remoteFolderPath = "";

                                    // Example: "/x/callu/allcalls/rec1" uploads to
                                    // "/allcalls/rec1", and any other path, such as
                                    // "/x/callu/fav/rec1", goes to "/favorites/rec1".
                                    if (fullFileName.contains("/callu/allcalls/")) {
                                        remoteFolderPath = "/allcalls";
                                    } else {
                                        remoteFolderPath = "/favorites";
                                    }

                                    File f = new File(fullFileName);
                                    // OVERWRITE lets a file that is uploaded again after an
                                    // earlier interrupted pass replace the remote copy with the
                                    // same name.
                                    client.files().uploadBuilder(remoteFolderPath + "/" + f.getName()).withMode(WriteMode.OVERWRITE).uploadAndFinish(is);
                                } finally {
                                    is.close();
                                }

                                // The entry is removed only after the upload returns, so a failure
                                // before this point leaves it at the head for the next pass.
                                removeCurrentFile();
                                sendBroadcast = true;

                                updateSyncedv2(fullFileName, FileUtil.SYNC_STATUS_SYNCED);

                                // reset upload error count
                                MainAppData.getInstance().setDropboxRetryCount(0, DropboxService.this);


                                Log.d(TAG, "File uploaded to Dropbox:" + fullFileName);
                            } else {
                                Log.d(TAG, "Nothing to upload, out a here...");

                                alreadyRunning = false;
                                break;
                            }

                        }
                    } catch (InvalidAccessTokenException dbe) {
                          // The token was rejected, so the link is marked broken and the entry
                          // stays queued until the account is relinked.
                          dbe.printStackTrace();

                        MainAppData.getInstance().setDropboxLinked(false);
                        MainAppData.getInstance().setDropboxTokenError(true);

                        Crashlytics.logException(dbe);

                        if (MainAppData.getInstance().getDisplayNotifications()) {
                            NotificationUtil.showNotification(4, getResources().getString(R.string.not_linked));
                        }
                    }  catch (BadRequestException bre) {
                        bre.printStackTrace();

                        MainAppData.getInstance().setDropboxLinked(false);
                        MainAppData.getInstance().setDropboxTokenError(true);

                        Crashlytics.logException(bre);

                        if (MainAppData.getInstance().getDisplayNotifications()) {
                            NotificationUtil.showNotification(4, getResources().getString(R.string.not_linked));
                        }

                    } catch (FileNotFoundException fe) {
                        // The file no longer exists locally, so its entry is dropped to unblock
                        // the queue. Its sync status is left unchanged.
                        removeCurrentFile();
                        Crashlytics.logException(fe);
                        fe.printStackTrace();
                     } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);

                        // Retry...
                        boolean needToStop = false;
                        // When this call returns false, this file is given up on: it is dropped,
                        // marked not synced, and the count is reset. Otherwise the entry stays
                        // queued for a later pass.
                        if ( ! MainAppData.getInstance().setDropboxRetryCount(1, DropboxService.this)) {
                            try {
                                if (MainAppData.getInstance().getDisplayNotifications()) {
                                        NotificationUtil.showNotification(4, getResources().getString(R.string.not_linked));
                                    MainAppData.getInstance().setDropboxTokenError(true);
                                }
                                removeCurrentFile();
                                updateSyncedv2(fullFileName, FileUtil.SYNC_STATUS_NOT_SYNCED);
                                // reset retry count, now that a file has been removed
                                MainAppData.getInstance().setDropboxRetryCount(0, DropboxService.this);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                            needToStop = true;
                        }
                        // The return still runs the finally block below, so the flag is cleared
                        // either way.
                        if (needToStop) {
                            return;
                        }
                    }
                } finally {
                    // Clearing the flag on every exit path lets a later runThisService call start
                    // a new pass. The broadcast fires only if at least one upload succeeded.
                    Log.i(TAG, "Exiting, alreadyrunning:"+alreadyRunning);
                    alreadyRunning = false;
                    if (sendBroadcast) {
                        sendBroadcast();
                    }
                }
            }
        })).start();

        return START_STICKY;
    }


    /**
     * Errors are logged and swallowed, so a failed status update never interrupts the upload loop.
     */
    private void updateSyncedv2(String fileName, int syncStatus) {
        try {
            CallDataManager dataManager = CallDataManager.getInstance();
            dataManager.updateSyncStatus(fileName, syncStatus);
        }
        catch (Exception ex) {
            Log.e(TAG, "", ex);
        }
    }

    /**
     * Sends sync_status 1 and index 0 on the app's sync action, and only within this process.
     */
    private void sendBroadcast() {
        Intent i = new Intent(Consts.SYNC_INTENT_NAME);
        i.putExtra("sync_status", 1);
        i.putExtra("index", 0);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.sendBroadcast(i);
    }


    /**
     * Returning null means the service cannot be bound; it only runs when started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

}
