/*
 * Simulates an app update under Robolectric with SDK_INT forced to Android 10 (Q). The first test
 * writes a recording into the old default storage folder and saves its record info. It then
 * broadcasts MY_PACKAGE_REPLACED, drains the main looper and checks that a job for
 * UpgradeMoveFilesService is pending. It runs that service's work directly and checks the file,
 * its bytes, its record info and the done flag in the app's fallback folder. The second test
 * checks that no job is queued once the flag is set, or on Android 11.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The app update: on Android 10 the recordings move from the old shared folders to the app's own. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeMigrationTest {
    /**
     * Non-empty, distinct bytes, so the byte comparison proves the contents moved and not just an
     * empty file.
     */
    private static final byte[] AUDIO = {1, 2, 3, 4, 5, 6};

    private Application app;
    private int sdk;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Saved before forcing Q because the static field outlives the test; tearDown puts it
        // back.
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private File oldRecording(String name) throws Exception {
        File file = new File(MainAppData.getInstance().getDefaultStorageLocation(), name);
        // The old storage folder may not exist yet in a fresh Robolectric file system.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AUDIO);
        }
        return file;
    }

    /**
     * True if any pending job targets UpgradeMoveFilesService, matched by class name.
     */
    private boolean moveWorkQueued() {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(UpgradeMoveFilesService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void packageReplacedMovesRecordingsToTheAppFolder() throws Exception {
        File old = oldRecording("call1.mp3");
        FileInfo info = new FileInfo();
        info.contactName = "Alice";
        // The info is stored under the old path and read back under the new one, so the move must
        // carry it over.
        CallDataManager.getInstance().saveRecordInfo(app, info, old.getAbsolutePath());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        // The broadcast is delivered on the main looper, so the receiver has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(moveWorkQueued());
        // Calls the work method directly with an empty Intent instead of waiting for the scheduler
        // to run the job.
        Robolectric.buildService(UpgradeMoveFilesService.class).create().get().onHandleWork(new Intent());

        File moved = new File(MainAppData.getInstance().getDefaultLocationFallback(), "call1.mp3");
        assertFalse(old.exists());
        assertArrayEquals(AUDIO, Files.readAllBytes(moved.toPath()));
        assertEquals("Alice", CallDataManager.getInstance().loadRecordInfo(moved.getAbsolutePath(), moved).contactName);
        assertTrue(MainAppData.getInstance().isUpgradeMoveFile());
    }

    @Test
    public void moveRunsOnlyOnAndroid10AndOnlyOnce() throws Exception {
        // A set flag means the move is already done, so the update must queue nothing.
        MainAppData.getInstance().setUpgradeMoveFile(true);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(moveWorkQueued());

        MainAppData.getInstance().setUpgradeMoveFile(false);
        // With the flag cleared again, only the SDK level differs, isolating the Android 10 check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(moveWorkQueued());
    }
}
