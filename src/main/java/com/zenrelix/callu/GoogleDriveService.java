/*
 * Uploads queued local call recordings to Google Drive from a background Android service.
 * runThisService starts the service behind the static alreadyRunning guard, and onStart builds a
 * GoogleApiClient and calls uploadFile, which either connects or continues straight away. Once
 * connected, the three folder ids come from preferences or from a chain of asynchronous find and
 * create callbacks: the callu root, then allcalls and favorites inside it. uploadToDrive then
 * peeks the head path of a tape QueueFile, and initFile creates a Drive file in the folder chosen
 * from that path. EditContentsAsyncTask copies the bytes and commits, and onPostExecute loops back
 * to uploadToDrive. A queue entry is removed only after a successful commit, after an
 * OutOfMemoryError, or once the retry counter refuses another attempt.
 */
package com.zenrelix.callu;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.zenrelix.lib.util.SharedPreferencesCompat;
import com.squareup.tape.QueueFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class GoogleDriveService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Title of the top-level Drive folder that is searched for and, if absent, created under root;
     * allcalls and favorites are looked up and created inside it.
     */
    private static final String GDRIVE_CALL_X_FOLDER = "callu";
    /**
     * Used as a subfolder title and also as a substring test on the queued local path in initFile,
     * which picks the target folder.
     */
    private static final String GDRIVE_ALL_RECORDINGS_FOLDER = "allcalls";
    private static final String GDRIVE_FAVORITES_FOLDER = "favorites";
    protected static final int REQUEST_DRIVE_RESOLUTION = 1666;
    public static final String TAG = "GDriveUtil";
    /**
     * Drive's folder MIME type, added to every title query so that a plain file with the same
     * title does not match.
     */
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static GoogleDriveService instance;
    private GoogleApiClient googleApiClient;
    /**
     * Cached folder ids. checkFoldersInPreferences or the find/create callbacks fill them; null
     * means not yet known.
     */
    private DriveId callXFolderId = null;
    private DriveId allRecordingsFolderId = null;
    private DriveId favoritesFolderId = null;

    /**
     * Sets the flag before startService, so a second call in between returns early. If
     * startService throws, the flag is cleared so that a later call can try again.
     */
    public static void runThisService(Context c) {
        if (alreadyRunning) {
            Log.d(TAG, "Gdrive Service already running, returning...");
            return;
        }

        Log.d(TAG, "Starting Gderive Service...");
        alreadyRunning = true;

        try {

            Intent intent = new Intent(c, GoogleDriveService.class);
            c.startService(intent);

        } catch (Exception e) {
            alreadyRunning = false;
            e.printStackTrace();
        }

    }

    /**
     * Peeks the head of the persistent queue without removing it, so every call returns the same
     * path until removeCurrentFile pops it. The queue file is opened and closed on each call.
     * strFolder holds the full path, not a folder name. Returns null when the queue is empty or
     * any exception occurs.
     */
    private gDriveData getNextFile() {
        try {

            File queuefile = new File(getFilesDir(), "queue-file-gdrive");
            QueueFile queue = new QueueFile(queuefile);

            byte[] bytes = queue.peek();
            queue.close();
            if(bytes != null) {
                String path = new String(bytes);
                gDriveData data = new gDriveData();
                data.mfile = new File(path);
                data.strFolder = path;
                data.timestamp = System.currentTimeMillis();

                return data;

            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Pops the head and returns its path. On an empty queue, peek gives null, so new String(null)
     * throws NullPointerException before remove. The catch then returns null, and the finally
     * block has already closed the queue.
     */
    private String removeCurrentFile() {
        String result = null;
        try {

            File queuefile = new File(getFilesDir(), "queue-file-gdrive");
            QueueFile queue = new QueueFile(queuefile);

            try {
                byte[] bytes = queue.peek();
                result = new String(bytes);
                queue.remove();
            } finally {
                queue.close();
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Continues from newDriveContents. It re-reads the queue head and names the new Drive file
     * after the local file. It stores the absolute local path in the description, which
     * EditContentsAsyncTask reads back to find the bytes to upload.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> initFile = new ResultCallback<DriveApi.DriveContentsResult>() {
        @Override
        public void onResult(DriveApi.DriveContentsResult result) {

            if (!result.getStatus().isSuccess()) {
                Log.e(TAG, "Error while trying to create new file contents");
                //TODO: handle error
                alreadyRunning = false;
                return;
            }

            try {
                gDriveData dd;
                dd = getNextFile();

                if (dd == null) {
                    //TODO: handle error
                    alreadyRunning = false;
                    return;
                }

                String mCloudFile = dd.mfile.getName();
                String localPath = dd.mfile.getAbsolutePath();

                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setDescription(localPath)
                        .setTitle(mCloudFile)
                        .setMimeType("audio/mp3")
                        .setStarred(false).build();

                // contains is case-sensitive and matches anywhere in the path. For example,
                // /sdcard/rec/allcalls/a.mp3 goes to allcalls, while /sdcard/rec/b.mp3, or a path
                // with "AllCalls", goes to favorites.
                if(dd.strFolder.contains(GDRIVE_ALL_RECORDINGS_FOLDER)) {
                    Drive.DriveApi.getFolder(googleApiClient, allRecordingsFolderId)
                            .createFile(googleApiClient, changeSet, result.getDriveContents())
                            .setResultCallback(emptyFileCreated);
                } else {
                    Drive.DriveApi.getFolder(googleApiClient, favoritesFolderId)
                            .createFile(googleApiClient, changeSet, result.getDriveContents())
                            .setResultCallback(emptyFileCreated);

                }
            } catch (Exception e) {
                e.printStackTrace();
                alreadyRunning = false;
            }
        }
    };

    /**
     * On success, hands the new DriveFile to EditContentsAsyncTask. The task's await() calls
     * block, so they run there on a background thread rather than in this callback.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> emptyFileCreated = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult result) {
            try {
                if (!result.getStatus().isSuccess()) {
                    Log.e(TAG, "Error while trying to create the file");
                    Log.d(TAG, result.getStatus().toString());
                    //TODO: handle error
                    alreadyRunning = false;
                    return;
                }

                Log.d(TAG, "Created a file: " + result.getDriveFile().getDriveId());
                new EditContentsAsyncTask().execute(result.getDriveFile());
            } catch (Exception ex) {
                alreadyRunning = false;
                ex.printStackTrace();
            }
        }
    };

    /**
     * Notifies local listeners of a finished Drive sync with fixed extras. The broadcast is sent
     * before the status is checked, so listeners hear about failed syncs too; a failure is only
     * logged.
     */
    ResultCallback<Status> requestSyncCompleted = new ResultCallback<Status>() {
        @Override
        public void onResult(Status result) {
            try {
                Intent i = new Intent(Consts.SYNC_INTENT_NAME);
                i.putExtra("sync_status", 1);
                i.putExtra("position", 1);
                i.putExtra("index", 0);
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(CallRecorderApp.getInstance());
                lbm.sendBroadcast(i);
                Log.d(TAG, "Sync finished");
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            if (!result.getStatus().isSuccess()) {
                String err = result.getStatus().getStatusMessage();
                Log.d(TAG, "Sync finished but with an error:" + err);
                return;
            }
        }
    };

    /**
     * Writes the local recording named in the file description into the created Drive file.
     */
    public class EditContentsAsyncTask extends AsyncTask<DriveFile, Void, Boolean> {
        /**
         * Runs four blocking steps in order: read metadata, open for writing, copy, commit. It
         * returns true only after the commit succeeded, the sync status was set to synced, the
         * retry counter was reset and the head entry was popped.
         */
        @Override
        protected Boolean doInBackground(DriveFile... args) {
            DriveFile file = args[0];

            // The description read here is the absolute local path that initFile wrote. It is the
            // only link back to the local recording.
            DriveResource.MetadataResult mdGetResult = file.getMetadata(googleApiClient).await();

            try {

                Metadata md = mdGetResult.getMetadata();
                String strFile = md.getDescription();

                File tmpFile = new File(strFile);

                DriveApi.DriveContentsResult contentsResult =
                        file.open(googleApiClient, DriveFile.MODE_WRITE_ONLY, null).await();

                // The head entry is still queued here. uploadToDrive is called from this
                // background thread and raises the retry counter through setGdriveRetryCount(1),
                // so the same path is attempted again until that call returns false and the entry
                // is dropped.
                if (!contentsResult.getStatus().isSuccess()) {
                    uploadToDrive();
                    return false;
                }
                OutputStream outputStream = contentsResult.getDriveContents().getOutputStream();

                Log.d(TAG,"Start Reading File" + tmpFile.getAbsolutePath());

                FileInputStream fileInputStream = new FileInputStream(tmpFile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies the file in 1024-byte chunks. bos is reset each pass so it holds only the
                // current chunk, and exactly readNum bytes are written. A 2500-byte file goes out
                // as 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];
                int readNum;
                while ((readNum = fileInputStream.read(buf)) != -1) {
                    bos.reset();
                    bos.write(buf, 0, readNum);
                    outputStream.write( bos.toByteArray());
                }
                fileInputStream.close();

                outputStream.flush();
                outputStream.close();
                // A failed commit returns false and leaves the entry queued.
                if (!contentsResult.getDriveContents().commit(googleApiClient, null).await().isSuccess()) {
                    return false;
                }
                CallDataManager.getInstance().updateSyncStatus(tmpFile.getAbsolutePath(), FileUtil.SYNC_STATUS_SYNCED);
                MainAppData.getInstance().setGdriveRetryCount(0);
                // The head entry is removed only after the commit succeeded. Earlier failures
                // leave it queued for another attempt.
                removeCurrentFile();
                return true;

            } catch (OutOfMemoryError ex) {
               // An entry whose copy ran out of memory is popped so the next run does not hit it
               // again. Its sync status is left unchanged and the task reports failure.
               removeCurrentFile();
            } catch (Exception e) {
                Log.e(TAG, "IOException while appending to the output stream", e);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                Log.e(TAG, "Error while editing contents");
                alreadyRunning=false;
                return;
            }

            Log.d(TAG, "Successfully edited contents");
            Drive.DriveApi.requestSync(googleApiClient).setResultCallback(requestSyncCompleted);
            Log.d(TAG, "Finished with edit sequence");

            //now we can continue uploading files
            uploadToDrive();
        }
    }


    /**
     * Shared guard between runThisService and the whole upload chain. It is set only in
     * runThisService and cleared when the queue is empty, when connecting fails, or when a
     * callback or task fails.
     */
    static boolean alreadyRunning = false;

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (googleApiClient == null) {
            InitGoogleDrive();
        }

        new Thread(new Runnable() {
            public void run() {

                Log.d(TAG, "Gdrive Service Started!");
                try {
                    uploadFile();

                } catch(Exception ex) {
                    ex.printStackTrace();
                    alreadyRunning=false;
                } finally {
                    Log.i(TAG, "Service exited...");
                }
            }
        }).start();
    }

    /**
     * Without a connection, connect() hands control to onConnected, which takes the same
     * folder-or-upload branch as the connected case here.
     */
    public void uploadFile() {
        if (!googleApiClient.isConnected()) {
            Log.i(TAG, "Upload file, trying to connect...");
            googleApiClient.connect();
        } else {
            Log.i(TAG, "Already Connected, uploading...");
            if (checkFoldersInPreferences()) {
                //upload file
                uploadToDrive();
            } else {
                //Find folders
                findVoiceXFolder();
            }
        }
    }

    /**
     * Each call first passes 1 to setGdriveRetryCount. When that returns false, the head entry is
     * popped, marked not synced and the counter reset to 0. Then a remaining entry starts a new
     * Drive contents request, which continues in initFile. An empty queue ends the run and resets
     * the counter.
     */
    private void uploadToDrive() {

        if(!MainAppData.getInstance().setGdriveRetryCount(1)) {
            String path = removeCurrentFile();
            CallDataManager.getInstance().updateSyncStatus(path, FileUtil.SYNC_STATUS_NOT_SYNCED);
            MainAppData.getInstance().setGdriveRetryCount(0);
        }
        if(getNextFile() != null) {
            Log.d("GDriveUtil", "Starting upload to Drive...");
            Drive.DriveApi.newDriveContents(googleApiClient).setResultCallback(initFile);
        } else {
            //we have finished uploading any files
            alreadyRunning = false;
            MainAppData.getInstance().setGdriveRetryCount(0);
        }
    }

    /**
     * Builds the client only once, on the application context, with the Drive API and
     * Drive.SCOPE_FILE. That scope limits access to files this app creates or opens. This service
     * is registered for both connection callbacks.
     */
    public void InitGoogleDrive() {
        try {
            if (googleApiClient == null) {
                // Create the API client with the Drive API
                googleApiClient = new GoogleApiClient.Builder(CallRecorderApp.getInstance())
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Only clears the flag; no resolution of the connection error is attempted, so the next
     * runThisService call starts over.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        alreadyRunning = false;
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected");
        if (checkFoldersInPreferences()) {
            uploadToDrive();
        } else {
            findVoiceXFolder();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Loads the folder ids from preferences and checks if all the folders we need are present
     */

    private boolean checkFoldersInPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getInstance());
        String voiceXFolderString = prefs.getString("PREF_CALL_U_FOLDER_DRIVE_ID", null);
        if (voiceXFolderString != null) {
            callXFolderId = DriveId.decodeFromString(voiceXFolderString);
        }

        String allRecordingsFolderString = prefs.getString("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", null);
        if (allRecordingsFolderString != null) {
            allRecordingsFolderId = DriveId.decodeFromString(allRecordingsFolderString);
        }

        String favoritesFolderString = prefs.getString("PREF_FAVORITES_FOLDER_DRIVE_ID", null);
        if (favoritesFolderString != null) {
            favoritesFolderId = DriveId.decodeFromString(favoritesFolderString);
        }

        // Ids already held in the fields stay set even when a preference key is missing, so ids
        // found earlier in this service instance also count. If only the callu id is stored, this
        // returns false and the lookup restarts from root.
        return callXFolderId != null && allRecordingsFolderId != null && favoritesFolderId != null;
    }

    /**
     * Starts the lookup chain: query the root's children by exact title and folder MIME type, and
     * continue in findVoiceXFolderDone.
     */
    private void findVoiceXFolder() {
        Log.d(TAG, "Starting findVoiceXFolder");
        DriveFolder rootFolder = Drive.DriveApi.getRootFolder(googleApiClient);
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_CALL_X_FOLDER))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                .build();

        // Invoke the query asynchronously with a callback method
        rootFolder.queryChildren(googleApiClient, query).setResultCallback(findVoiceXFolderDone);
    }

    /**
     * Needs callXFolderId already set, since the search runs among that folder's children.
     */
    private void findAllRecordingsFolder() {
        DriveFolder rootFolder = Drive.DriveApi.getFolder(googleApiClient, callXFolderId);
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_ALL_RECORDINGS_FOLDER))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                .build();

        // Invoke the query asynchronously with a callback method
        rootFolder.queryChildren(googleApiClient, query).setResultCallback(findAllRecordingsFolderDone);
    }

    private void findFavoritesFolder() {
        DriveFolder rootFolder = Drive.DriveApi.getFolder(googleApiClient, callXFolderId);
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, GDRIVE_FAVORITES_FOLDER))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, FOLDER_MIME_TYPE))
                .build();

        // Invoke the query asynchronously with a callback method
        rootFolder.queryChildren(googleApiClient, query).setResultCallback(findFavoritesFolderDone);
    }

    /**
     * encodeToString produces the string that checkFoldersInPreferences turns back into an id with
     * DriveId.decodeFromString.
     */
    private void saveFolderDriveId(String key, DriveId id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getInstance());
        SharedPreferences.Editor spe = sp.edit();
        spe.putString(key, id.encodeToString());
        SharedPreferencesCompat.apply(spe);
    }

    /**
     * The first non-trashed match wins. callXFolderId is not reset before the loop, so an id
     * loaded earlier from preferences also counts as found. With no id at all, the whole folder
     * tree is created from scratch.
     */
    ResultCallback<DriveApi.MetadataBufferResult> findVoiceXFolderDone = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for callx folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        for (Metadata md : result.getMetadataBuffer()) {
                            Log.d(TAG, "how much?");
                            if (md.isTrashed()) {
                                continue;
                            }
                            callXFolderId = md.getDriveId();
                            break;
                        }
                    }
                    // The buffer is closed after the loop and before the chain moves on; the
                    // chosen DriveId is already copied into the field.
                    result.getMetadataBuffer().close();
                    if (callXFolderId != null) {
                        Log.d(TAG, "Found callx folder");
                        //Found the folder save it to preferences
                        saveFolderDriveId("PREF_CALL_U_FOLDER_DRIVE_ID", callXFolderId);
                        findAllRecordingsFolder();
                    } else {
                        Log.d(TAG, "No callx folder");
                        createFolders();
                    }
                }
            };

    /**
     * Starts the creation chain: callu at root, then allcalls, then favorites, each in its own
     * callback, ending in uploadToDrive.
     */
    private void createFolders() {
        Log.d(TAG, "createFolders()");
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(GDRIVE_CALL_X_FOLDER).build();

        Drive.DriveApi.getRootFolder(googleApiClient)
                .createFolder(googleApiClient, changeSet)
                .setResultCallback(voiceXFolderCreated);
    }

    private void createAllRecordingsFolder() {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(GDRIVE_ALL_RECORDINGS_FOLDER).build();
        Drive.DriveApi.getFolder(googleApiClient, callXFolderId)
                .createFolder(googleApiClient, changeSet)
                .setResultCallback(allRecordingsFolderCreated);
    }

    private void createFavoritesFolder() {
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(GDRIVE_FAVORITES_FOLDER).build();

        Drive.DriveApi.getFolder(googleApiClient, callXFolderId)
                .createFolder(googleApiClient, changeSet)
                .setResultCallback(favoritesFolderCreated);

    }


    /**
     * Continues to the favorites lookup when a non-trashed allcalls folder was found, else creates
     * allcalls.
     */
    ResultCallback<DriveApi.MetadataBufferResult> findAllRecordingsFolderDone = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for allrecordings folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        for (Metadata md : result.getMetadataBuffer()) {
                            if (md.isTrashed()) {
                                continue;
                            }
                            // The title is compared again, case-insensitively, on top of the
                            // query's exact-title filter; only a matching, non-trashed entry is
                            // accepted.
                            if(md.getTitle().equalsIgnoreCase(GDRIVE_ALL_RECORDINGS_FOLDER)) {
                                allRecordingsFolderId = md.getDriveId();
                                break;
                            }
                        }
                    }
                    result.getMetadataBuffer().close();
                    if (allRecordingsFolderId != null) {
                        Log.d(TAG, "found allrecordings");

                        //Found the folder save it to preferences
                        saveFolderDriveId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", allRecordingsFolderId);
                        findFavoritesFolder();
                    } else {
                        createAllRecordingsFolder();
                    }

                }
            };

    /**
     * Starts the upload when a non-trashed favorites folder was found, else creates favorites.
     */
    ResultCallback<DriveApi.MetadataBufferResult> findFavoritesFolderDone = new
            ResultCallback<DriveApi.MetadataBufferResult>() {
                @Override
                public void onResult(DriveApi.MetadataBufferResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.d(TAG, "Error while searching for favorites folder");
                        alreadyRunning = false;
                        return;
                    }
                    if (result.getMetadataBuffer().getCount() > 0) {
                        for (Metadata md : result.getMetadataBuffer()) {
                            if (md.isTrashed()) {
                                continue;
                            }
                            // Same check as for allcalls; a match is saved and the upload starts
                            // right away.
                            if(md.getTitle().equalsIgnoreCase(GDRIVE_FAVORITES_FOLDER)) {
                                favoritesFolderId = md.getDriveId();
                                break;
                            }
                        }
                    }
                    result.getMetadataBuffer().close();
                    if (favoritesFolderId != null) {
                        Log.d(TAG, "found favorites");
                        //Found the folder save it to preferences
                        saveFolderDriveId("PREF_FAVORITES_FOLDER_DRIVE_ID", favoritesFolderId);
                        uploadToDrive();
                    } else {
                        createFavoritesFolder();
                    }
                }
            };



    /**
     * Saves the new callu id and goes straight to creating allcalls, with no lookup, since a
     * freshly created folder has no children yet.
     */
    ResultCallback<DriveFolder.DriveFolderResult> voiceXFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create voicex folder");
                        alreadyRunning = false;
                        return;
                    }

                    Log.d(TAG, "created voicex");
                    //Created the folder, save it to preferences
                    saveFolderDriveId("PREF_CALL_U_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    callXFolderId = result.getDriveFolder().getDriveId();
                    createAllRecordingsFolder();
                }
            };

    /**
     * Saves the allcalls id and moves on to create favorites inside callu.
     */
    ResultCallback<DriveFolder.DriveFolderResult> allRecordingsFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create all recordings folder");
                        alreadyRunning = false;
                        return;
                    }

                    Log.d(TAG, "Created allrecordings");
                    //Created the folder, save it to preferences
                    saveFolderDriveId("PREF_ALL_RECORDINGS_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    allRecordingsFolderId = result.getDriveFolder().getDriveId();
                    createFavoritesFolder();

                }
            };

    /**
     * Last step of the creation chain: once favorites exists and is saved, all three ids are set
     * and the upload starts.
     */
    ResultCallback<DriveFolder.DriveFolderResult> favoritesFolderCreated = new
            ResultCallback<DriveFolder.DriveFolderResult>() {
                @Override
                public void onResult(DriveFolder.DriveFolderResult result) {
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Couldn't create favorites folder");
                        alreadyRunning = false;
                        return;
                    }

                    Log.d(TAG, "Created favorites");
                    //Created the folder, save it to preferences
                    saveFolderDriveId("PREF_FAVORITES_FOLDER_DRIVE_ID", result.getDriveFolder().getDriveId());
                    favoritesFolderId = result.getDriveFolder().getDriveId();
                    uploadToDrive();

                }
            };

}
