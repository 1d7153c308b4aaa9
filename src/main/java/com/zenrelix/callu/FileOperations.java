/*
 * Creates call recording files with their metadata records, finishes or deletes them, and sends
 * them to Dropbox, Google Drive or OneDrive. createOutputFile stores the new file in tempFile and
 * finishRecording later reads it, so the two must be called in that order on one instance. An
 * upload appends the file's absolute path to that provider's tape QueueFile in the app's files
 * directory and marks the record STATUS_QUEUED through CallDataManager. Link and auto-sync choices
 * come from default SharedPreferences, and the Google Drive and OneDrive linked flags are also
 * cached in fields.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.zenrelix.common.DropboxService;
import com.zenrelix.common.GoogleDriveService;

import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class FileOperations
{
    private File tempFile;
    private Context context;
    /**
     * Copied into each new record's phoneNumber by saveRecordingMetadata; changed by setDirection.
     */
    private String direction = "inc";
    /**
     * Upload states passed to setRecordFlag; deleteDropboxFile and syncCallFolders compare a
     * loaded record's sizeKb field with them.
     */
    public static int STATUS_IDLE = 0;
    public static int STATUS_QUEUED = 1;
    public static int STATUS_DONE = 2;
    File queueFile;
    File queueFileGdrive;
    File queueFileOnedrive;
    /**
     * Read in the constructor and refreshed by autoSyncFavorite and autoSyncAllCalls;
     * uploadRecording uses these cached values, not the preferences.
     */
    boolean gdriveLinked = false;
    boolean onedriveLinked = false;

    public FileOperations(Context context0) {
        context = context0;
        gdriveLinked = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context0);
        gdriveLinked = prefs.getBoolean("PREF_GDRIVE_LINKED", false);
        onedriveLinked = prefs.getBoolean("PREF_ONEDRIVE_LINKED", false);
        // Only paths are built here; tape's QueueFile creates and initialises a missing file when
        // an upload first opens it.
        queueFile = new File(context.getFilesDir(), "queue-file");
        queueFileGdrive = new File(context.getFilesDir(), "queue-file-gdrive");
        queueFileOnedrive = new File(context.getFilesDir(), "queue-file-onedrive");
        new File(context.getFilesDir(), "queue-file-gmail");
    }

    private void deleteRemoteCopy(String name) {
        // The client is re-initialised from the stored Dropbox token on each call, and both
        // callbacks are empty, so the outcome of the request is never reported.
        String accessToken = MainAppData.getInstance().getDropboxAccessToken();
        ClientHolder.init(accessToken);
        new RequestTask(CallRecorderApp.getAppContext(), ClientHolder.getClient(), new RequestTask.Callback() {
            @Override
            public void onError(Exception e) {
            }
            @Override
            public void onSuccess() {
            }
        }).execute(name);
    }

    /**
     * Maps a local path to its remote path, e.g. ".../callu/favorites/a.mp3" to "/favorites/a.mp3".
     * Files outside those two folders are not touched remotely.
     */
    private void deleteDropboxCopy(File file) {
        String sourcePath;
        try {
            // Delete the file from the matching remote Dropbox folder
            String absolutePath = file.getAbsolutePath();
            // Example: ".../callu/allcalls/a.mp3" gives "/allcalls/a.mp3". The allcalls test runs
            // first, so it wins for a path containing both segments. Exceptions are logged and
            // swallowed.
            if (absolutePath.contains("/callu/allcalls/")) {
                sourcePath = "/allcalls";
            } else if (absolutePath.contains("/callu/favorites/")) {
                sourcePath = "/favorites";
            } else {
                return;
            }
            sourcePath += "/";
            String name = file.getName();
            sourcePath += name;
            deleteRemoteCopy(sourcePath);
        } catch (Exception ex) {
            Log.e("CallRecorderFile", "ERROR", ex);
        }
    }

    /**
     * Recomputes endTime and durationSeconds on the record loaded for fileInfo.file and returns it
     * without saving, unlike finishRecording, which persists both.
     */
    public static FileInfo refreshRecordingInfo(FileInfo fileInfo) {
        long tsLong = System.currentTimeMillis();
        try {
            FileInfo data = CallDataManager.getInstance().loadRecordInfo(fileInfo.file.getAbsolutePath(), fileInfo.file);
            // startTime holds epoch milliseconds as text. A non-numeric value throws and null is
            // returned. Example: startTime "1000" at time 91000 gives endTime "90", whole seconds
            // cut by long division. durationSeconds then gets the byte length.
            Long ts = Long.parseLong(data.startTime);
            data.endTime = "" + Long.valueOf(tsLong - ts) / 1000;
            data.durationSeconds = (int) fileInfo.file.length();
            return data;
        } catch (Exception ex) {
            Log.e("CallRecorderFile", "ERROR", ex);
            return null;
        }
    }

    /**
     * Paths start at the Dropbox root, like "/allcalls/x.mp3". Runs asynchronously, and both outcomes are
     * ignored.
     */
    private void moveRemoteFile(String source, String dest) {
        String accessToken = MainAppData.getInstance().getDropboxAccessToken();
        ClientHolder.init(accessToken);
        new ServiceRequestTask(CallRecorderApp.getAppContext(), ClientHolder.getClient(), new ServiceRequestTask.ResultCallback() {
            @Override
            public void onError(Exception e) {
            }
            @Override
            public void onSuccess() {
            }
        }).execute(source, dest);
    }

    /**
     * Queues a favorite for at most one provider, trying Google Drive, then Dropbox, then
     * OneDrive. The first whose linked flag, auto-sync flag, getCloudProvider() value and option
     * preference all match is used.
     */
    private void autoSyncFavorite(File file) {
        //sync only if auto sync is enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dropboxLinked = prefs.getBoolean("PREF_DROPBOX_LINKED", false);
        boolean autoSyncDropbox = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);
        int optionDropbox = prefs.getInt("PREF_DROPBOX_OPTION_TYPE", Constants.sortModeDate);

        boolean autoSyncGdrive = prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);
        int optionGdrive = prefs.getInt("PREF_GDRIVE_OPTION_TYPE", Constants.sortModeSize);
        gdriveLinked = prefs.getBoolean("PREF_GDRIVE_LINKED", false);

        boolean autoSyncOnedrive = prefs.getBoolean("PREF_ONEDRIVE_AUTO_SYNC", false);
        int optionOnedrive = prefs.getInt("PREF_ONEDRIVE_OPTION_TYPE", Constants.viewModeGrid);
        onedriveLinked = prefs.getBoolean("PREF_ONEDRIVE_LINKED", false);

        if (gdriveLinked && autoSyncGdrive && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying) && (optionGdrive == Constants.viewModeList)) {
            uploadToGoogleDrive(file, "favorites");
        } else if (dropboxLinked && autoSyncDropbox && (MainAppData.getInstance().getCloudProvider() == Constants.playerStateIdle) && (optionDropbox == Constants.sortModeName)) {
            // appendFolder is false, so uploadRecording goes straight to uploadToDropbox without
            // its own provider checks.
            uploadRecording(file, "favorites", false);
        } else if (onedriveLinked && autoSyncOnedrive && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePaused) && (optionOnedrive == Constants.defaultPlayerSpeed)) {
            uploadToOneDrive(file);
        }
    }

    /**
     * Writes the metadata record for a new, still empty file, keyed by absolute path. startTime is
     * the current epoch milliseconds that finishRecording measures from. Failures are only
     * printed, so the file can exist without a record.
     */
    private void saveRecordingMetadata(File outfile, String contactName)
    {
        try {
            String fileName = outfile.getName();
            // The last three characters, upper-cased, replace the empty note: "x.mp3" gives "MP3".
            String fileExt = fileName.substring(fileName.length() - 3, fileName.length());

            FileInfo data = new FileInfo();
            data.endTime = "0";
            data.path = "0";
            data.file = outfile;
            data.label = fileName;
            data.note = "";
            data.enabled = false;
            data.contactName = contactName;
            data.phoneNumber = direction;
            data.note = fileExt.toUpperCase();
            Long tsLong = System.currentTimeMillis();
            data.startTime = tsLong.toString();
            CallDataManager.getInstance().saveRecordInfo(context, data, outfile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The record is flagged STATUS_QUEUED before the queue is written, so the flag stays set if
     * the write throws. scheduleSync runs only after a successful write. The path bytes use the
     * platform default charset.
     */
    private void uploadToDropbox(File file, String destFolder) {
        // Queue the file for upload to the remote Dropbox folder
        String accessToken = MainAppData.getInstance().getDropboxAccessToken();
        ClientHolder.init(accessToken);
        CallDataManager.getInstance().setRecordFlag(context, file.getAbsolutePath(), STATUS_QUEUED);
        try{
            QueueFile bw = new QueueFile(queueFile);
            byte[] bytes = file.getAbsolutePath().getBytes();
            bw.add(bytes);
            bw.close();
            Log.i("CallRecorderFile", "Adding file for upload Dropbox: " + file.getAbsolutePath());

            DropboxService.scheduleSync(context);
        }
        catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * Returns the updated record for the last file from createOutputFile. It returns null, with no
     * file, for an empty file or one matching the no-data marker, deleting the file in those two
     * cases. It also returns null if any step throws.
     */
    public FileInfo finishRecording() {
        Long tsLong = System.currentTimeMillis();
        try {
            if (tempFile == null) {
                return null;
            }

            if (tempFile.length() == 0) {
                Log.d("CallRecorderFile", "Temproraty File is 0 bytes, deleting...");
                tempFile.delete();
                return null;
            }

            String fileNoDataRecorded = MainAppData.getInstance().getNoDataRecordedFile();
            // The marker is cleared whenever it is set, even when it names another file, so only
            // the next finished recording can match it.
            if (fileNoDataRecorded != null) {
                MainAppData.getInstance().setNoDataRecordedFile(null);

                if (fileNoDataRecorded.equals(tempFile.getAbsolutePath())) {
                    if (BuildConfig.DEBUG) Log.d("CallRecorderFile", "fileNoDataRecorded: " + fileNoDataRecorded + "; deleting...");
                    tempFile.delete();
                    return null;
                }
            }

            // Same elapsed-time and length steps as refreshRecordingInfo, but persisted: endTime
            // through setRecordTag, the byte length through setRecordState.
            FileInfo data = CallDataManager.getInstance().loadRecordInfo(tempFile.getAbsolutePath(), tempFile);
            Long ts = Long.parseLong(data.startTime);
            data.endTime = "" + Long.valueOf(tsLong - ts) / 1000;
            data.durationSeconds = (int) tempFile.length();
            CallDataManager.getInstance().setRecordTag(context, tempFile.getAbsolutePath(), data.endTime);
            CallDataManager.getInstance().setRecordState(context, tempFile.getAbsolutePath(), data.durationSeconds);
            CallRecorder.loadingData = true;

            return data;
        } catch (Exception ex) {
            Log.e("CallRecorderFile", "ERROR", ex);
            return null;
        }
    }

    /**
     * Acts only if the stored status is STATUS_DONE and getCloudProvider() equals
     * Constants.playerStateIdle. Dropbox must also be linked with PREF_DROPBOX_LEAVE_COPY off. It
     * reads the record by path, so it must run before that record is cleared.
     */
    void deleteDropboxFile(File file) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean leaveCopy = prefs.getBoolean("PREF_DROPBOX_LEAVE_COPY", false);
            boolean dropboxLinked = prefs.getBoolean("PREF_DROPBOX_LINKED", false);

            // Delete the file from the remote Dropbox folder if not selected otherwise
            String name = file.getName();

            FileInfo fileInfo = CallDataManager.getInstance().loadRecordInfo(file.getAbsolutePath(), file);
            if (fileInfo.sizeKb != STATUS_DONE) {
                return;
            }

            if ((MainAppData.getInstance().getCloudProvider() == Constants.playerStateIdle) && dropboxLinked && !leaveCopy) {
                deleteDropboxCopy(file);
            }
        } catch (Exception e) {
            Log.e("CallRecorderFile", "deleteDropboxFile", e);
        }
    }

    /**
     * deleteDropboxFile needs the stored status, so the record is cleared only after it. The
     * result of File.delete is ignored.
     */
    public void deleteFile(File file)
    {
        try {
            file.delete();
            deleteDropboxFile(file);
            CallDataManager.getInstance().clearRecordInfo(file.getAbsolutePath());
        }
        catch(Exception e){
            Log.d("CallRecorderFile","deleteFile" + e.toString());
        }
    }

    public File getGdriveQueueFile() {
        return queueFileGdrive;
    }

    /**
     * Returns null when no root folder is set, the folder cannot be written, or the file cannot be
     * created; otherwise the new empty file, also kept in tempFile.
     */
    public File createOutputFile(String contactName)
    {
        ensureFavoritesFolder();
        String rootFolder;
        // Apply the new location to getDefaultLocation only for Android Q+
        if (Build.VERSION.SDK_INT >= 29) {
            rootFolder = MainAppData.getInstance().getDefaultLocationFallback();
        } else {
            rootFolder = MainAppData.getInstance().getDefaultStorageLocation();
        }
        if (rootFolder == null) {
            ErrorReporter.recordError(new NullPointerException("rootFolder is null"));
            return null;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Get AUDIO FORMAT
        int audioFormat = prefs.getInt("PREF_AUDIO_FORMAT", 0);

        File outputDir = new File(rootFolder);
        if(!outputDir.exists()) {
            try {
                // mkdirs reports ordinary failures by returning false instead of throwing; the
                // canWrite check below then catches them.
                outputDir.mkdirs();
            } catch(Exception ex) {
                Log.e("CallRecorderFile", "RecordService::makeOutputFile unable to create directory " + outputDir + ": " + ex);
                Toast.makeText(context, "CallRecorder was unable to create the directory " + outputDir + " to store recordings: " + ex, Toast.LENGTH_LONG).show();
                ErrorReporter.recordError(ex);
                return null;
            }
        }
        if (!outputDir.canWrite()) {
            String msg = "RecordService::makeOutputFile does not have write permission for directory: " + outputDir;
            Log.e("CallRecorderFile", msg);
            ErrorReporter.logMessage(msg);
            ErrorReporter.recordError(new RuntimeException("Permission exception"));
            AnalyticsTracker.showNotification(context, 5, "Error, CallU does not have write permission. Please open the app and allow Storage permission.");
            return null;
        }

        // create helper variables
        Calendar today = Calendar.getInstance();
        String fileNameSuffix;

        // Example: "+44*12 " trims to "+44*12", drops "*" to "+4412" and gives suffix "p4412";
        // null gives "Private". The metadata gets the name after the "*" removal, with "+" kept.
        if (contactName != null) {
            contactName = contactName.trim();
        } else {
            contactName = "Private";
        }
        contactName = contactName.replace("*", "");
        fileNameSuffix = contactName.replace("+", "p");

        // Format 0 gives .mp3 and 1 gives .wav; any other value leaves no extension.
        String fileExtension = "";
        if (audioFormat == 0) {
            fileExtension = ".mp3";
        } else if (audioFormat == 1) {
            fileExtension = ".wav";
        }
        // CALLU_day-month-year_hour-minute-second_suffix.ext, unpadded; Calendar.MONTH counts from
        // 0, hence +1. Two calls for one contact within the same second build the same path.
        String fileNameTemp = rootFolder + "/CALLU_" + (today.get(Calendar.DATE)) + "-" + (today.get(Calendar.MONTH) + 1) + "-" +  (today.get(Calendar.YEAR)) + "_" + (today.get(Calendar.HOUR_OF_DAY)) + "-" + (today.get(Calendar.MINUTE)) + "-" + (today.get(Calendar.SECOND)) + "_" + fileNameSuffix + fileExtension;
        Log.i("CallRecorderFile", "New Record File:" + fileNameTemp);

        try{
            tempFile = new File(fileNameTemp);
            // createNewFile returns false for an existing file; that result is ignored and the
            // file is reused.
            tempFile.createNewFile();
            saveRecordingMetadata(tempFile, contactName);
            return tempFile;
        }
        catch(IOException e){
            ErrorReporter.logMessage("Error Creating tmpfile:" + fileNameTemp);
            ErrorReporter.recordError(e);
            Log.e("CallRecorderFile", "RecordService::makeOutputFile unable to create temp file in " + outputDir + ": " + e);
            Toast.makeText(context, "callU was unable to create temp file in " + outputDir + ": " + e, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Picks the favorites location by SDK level, as createOutputFile picks its root. Failures are
     * logged or reported but never returned, so recording goes ahead regardless.
     */
    public void ensureFavoritesFolder() {
        String favoritesStorageLocation;
        if (Build.VERSION.SDK_INT >= 29) {
            favoritesStorageLocation = MainAppData.getInstance().getFavoritesLocationFallback();
        } else {
            favoritesStorageLocation = MainAppData.getInstance().getFavoritesStorageLocation();
        }
        // create the "favorites" storage directory if it's not there
        if (favoritesStorageLocation == null) {
            ErrorReporter.recordError(new NullPointerException("favoritesStorageLocation is null"));
            return;
        }
        File outputDir = new File(favoritesStorageLocation);
        if(!outputDir.exists()) {
            try {
                outputDir.mkdirs();
            } catch(Exception ex) {
                Log.e("CallRecorderFile", "RecordService::makeOutputFile unable to create directory " + outputDir + ": " + ex);
                Toast.makeText(context, "callU was unable to create the directory " + outputDir + " to store recordings: " + ex, Toast.LENGTH_LONG).show();
                return;
            }
        } else if (!outputDir.canWrite()) {
            String msg = "RecordService::makeOutputFile does not have write permission for directory: " + outputDir;
            Log.e("CallRecorderFile", msg);
            return;
        }
    }

    /**
     * With status STATUS_DONE, or check true and status not STATUS_IDLE, a remote move is
     * requested and favFile is marked STATUS_DONE. The move is skipped if both folders match and
     * check is false. Otherwise favFile goes to auto-sync when priority is 0. Example: callFile
     * under /callu/allcalls/, favFile under /callu/favorites/ moves "/allcalls/a.mp3" to
     * "/favorites/a.mp3".
     */
    public void syncCallFolders(File callFile, File favFile, int priority, boolean check) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dropboxLinked = prefs.getBoolean("PREF_DROPBOX_LINKED", false);
        // These locals shadow the fields, so the cached link flags are not refreshed here.
        boolean gdriveLinked = prefs.getBoolean("PREF_GDRIVE_LINKED", false);
        boolean onedriveLinked = prefs.getBoolean("PREF_ONEDRIVE_LINKED", false);
        if (!dropboxLinked && !gdriveLinked && !onedriveLinked) {
            return;
        }
        try {
            FileInfo fileInfo = CallDataManager.getInstance().loadRecordInfo(favFile.getAbsolutePath(), favFile);
            if ((fileInfo.sizeKb == FileOperations.STATUS_DONE) || check) {
                String sourceFolderName;
                if (fileInfo.sizeKb == FileOperations.STATUS_IDLE) {
                    return;
                }
                // Any path not under /callu/allcalls/ counts as favorites, for source and
                // destination alike.
                if (callFile.getAbsolutePath().contains("/callu/allcalls/")) {
                    sourceFolderName = "allcalls";
                } else {
                    sourceFolderName = "favorites";
                }

                String destinationFolderName;
                if (favFile.getAbsolutePath().contains("/callu/allcalls/")) {
                    destinationFolderName = "allcalls";
                } else {
                    destinationFolderName = "favorites";
                }

                if (!sourceFolderName.contentEquals(destinationFolderName) || check) {
                    moveRemoteFile("/" + sourceFolderName + "/" + callFile.getName(),
                            "/" + destinationFolderName + "/" + favFile.getName());
                } else {
                    return;
                }
            } else {
                if (priority == 0) {
                    autoSyncFavorite(favFile);
                }
                return;
            }
        } catch (Exception ex) {
            Log.e("CallRecorderFile", "ERROR", ex);
            return;
        }
        // Set once the move is requested, not once it succeeds.
        CallDataManager.getInstance().setRecordFlag(context, favFile.getAbsolutePath(), STATUS_DONE);
    }

    /**
     * Only dirl is kept. Call it before createOutputFile for it to reach the new record.
     */
    public void setDirection(String OIC, String dirl, int sT, int eT) {
        direction = dirl;
    }

    /**
     * Unlike uploadToDropbox, the record is flagged only after the path is written, so a failed
     * write leaves the status unchanged.
     */
    public void uploadToGoogleDrive(File file, String destinationFolderName) {
        try{
            QueueFile bw = new QueueFile(queueFileGdrive);
            byte[] bytes = file.getAbsolutePath().getBytes();
            bw.add(bytes);
            bw.close();
            CallDataManager.getInstance().setRecordFlag(context, file.getAbsolutePath(), STATUS_QUEUED);
            GoogleDriveService.start2(context);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same steps as uploadToGoogleDrive, but no service is started.
     */
    public void uploadToOneDrive(File file) {
        try {
            QueueFile bw = new QueueFile(queueFileOnedrive);
            byte[] bytes = file.getAbsolutePath().getBytes();
            bw.add(bytes);
            bw.close();
            CallDataManager.getInstance().setRecordFlag(context, file.getAbsolutePath(), STATUS_QUEUED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With appendFolder true, the cached flags and getCloudProvider() select Google Drive on
     * Constants.playerStatePlaying or OneDrive on Constants.playerStatePaused; everything else
     * goes to Dropbox. Returns false on every path.
     */
    public boolean uploadRecording(File file, String destinationFolderName, boolean appendFolder) {

        try {
            if (appendFolder && gdriveLinked && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying)) {
                uploadToGoogleDrive(file, destinationFolderName);
            } else if (appendFolder && onedriveLinked && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePaused)) {
                uploadToOneDrive(file);
            } else {
                if (appendFolder) {
                    // Keeps the last segment with its slash: "a/b/favorites" becomes "/favorites".
                    // A name with no slash makes substring(-1) throw, which is logged, and nothing
                    // is queued.
                    destinationFolderName = destinationFolderName.substring(destinationFolderName.lastIndexOf("/"));
                }
                uploadToDropbox(file, destinationFolderName);
            }
        } catch (Exception ex) {
            Log.e("CallRecorderFile", "ERROR", ex);
        }
        return false;
    }

    /**
     * Same order and checks as autoSyncFavorite. Here each option is compared with its own default
     * constant, so an option never set passes.
     */
    public void autoSyncAllCalls(File file) {
        //sync only if auto sync is enabled
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dropboxLinked = prefs.getBoolean("PREF_DROPBOX_LINKED", false);
        boolean autoSyncDropbox = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);
        int optionDropbox = prefs.getInt("PREF_DROPBOX_OPTION_TYPE", Constants.sortModeDate);

        boolean autoSyncGdrive = prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);
        int optionGdrive = prefs.getInt("PREF_GDRIVE_OPTION_TYPE", Constants.sortModeSize);
        gdriveLinked = prefs.getBoolean("PREF_GDRIVE_LINKED", false);

        boolean autoSyncOnedrive = prefs.getBoolean("PREF_ONEDRIVE_AUTO_SYNC", false);
        int optionOnedrive = prefs.getInt("PREF_ONEDRIVE_OPTION_TYPE", Constants.viewModeGrid);
        onedriveLinked = prefs.getBoolean("PREF_ONEDRIVE_LINKED", false);

        if(gdriveLinked && autoSyncGdrive && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePlaying) && (optionGdrive == Constants.sortModeSize)){
            uploadToGoogleDrive(file, "allcalls");
        } else if(dropboxLinked && autoSyncDropbox && (MainAppData.getInstance().getCloudProvider() == Constants.playerStateIdle) && (optionDropbox == Constants.sortModeDate)) {
            uploadRecording(file, "allcalls", false);
        } else if (onedriveLinked && autoSyncOnedrive && (MainAppData.getInstance().getCloudProvider() == Constants.playerStatePaused) && (optionOnedrive == Constants.viewModeGrid)) {
            uploadToOneDrive(file);
        }
    }
}
