package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Android 10 upgrade: moves the recordings from the old shared storage folders (allcalls and
 * favorites) to the app's own folders, carrying each recording's stored details along. The move is
 * marked done only when every file arrived; the sync broadcast at the end lets the main screen
 * reload and close its progress dialog.
 */
public class UpgradeMoveFilesService extends JobIntentService {
    public static String logTag = "UpgradeMoveFilesService";

    public static void start(Context context) {
        // 1015 is the job id of the move work
        JobIntentService.enqueueWork(context, UpgradeMoveFilesService.class, 1015, new Intent());
    }

    @Override
    public void onHandleWork(Intent intent) {
        MainAppData settings = MainAppData.getInstance();
        boolean done = moveFolder(settings.getDefaultStorageLocation(), settings.getDefaultLocationFallback());
        done = moveFolder(settings.getFavoritesStorageLocation(), settings.getFavoritesLocationFallback()) && done;
        if (done) {
            settings.setUpgradeMoveFile(true);
        }
        Log.i(logTag, "File move finished, all moved: " + done);

        Intent syncIntent = new Intent(Constants.syncFileChangedAction);
        syncIntent.putExtra("sync_status", Constants.requestCodeSync);
        syncIntent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(syncIntent);
    }

    /**
     * Moves every file of the old folder into the new one. Returns false when the new folder is not
     * available or a file could not be moved.
     */
    private boolean moveFolder(String oldPath, String newPath) {
        if (newPath == null) {
            return false;
        }
        File oldDir = new File(oldPath);
        File newDir = new File(newPath);
        File[] files = oldDir.listFiles();
        if (files == null || oldDir.equals(newDir)) {
            return true;
        }
        newDir.mkdirs();
        boolean allMoved = true;
        for (File file : files) {
            if (!file.isFile() || file.getName().equals(".nomedia")) {
                continue;
            }
            File target = new File(newDir, file.getName());
            try {
                if (!file.renameTo(target)) {
                    copy(file, target);
                    if (!file.delete()) {
                        Log.w(logTag, "Old copy left behind: " + file);
                    }
                }
                CallDataManager.getInstance().renameRecording(this, file.getAbsolutePath(), target.getAbsolutePath());
            } catch (Exception e) {
                allMoved = false;
                ErrorReporter.recordError(e);
            }
        }
        return allMoved;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
