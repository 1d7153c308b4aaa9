/*
 * Tests cloud backup end to end under Robolectric: Dropbox and Google Drive are linked by clicking
 * through their settings fragments, recordings are written as small local files, queued in tape
 * QueueFiles, and uploaded by running the services by hand. Remote storage shows up as plain
 * folders on disk, one per Dropbox token under DbxClientV2.remoteRoot and one per Drive account
 * under the app files dir, so the asserts just read files back. setUp and tearDown wipe both token
 * folders, setUp also clears the per-process Dropbox client and the pending auth result, and
 * tearDown signs Drive out. Drive uploads finish in the background, so the Drive tests poll the
 * queue with a deadline instead of expecting the work to be done on return.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.squareup.tape.QueueFile;
import com.zenrelix.common.CloudStartJobService;
import com.zenrelix.common.DropboxService;
import com.zenrelix.common.GoogleDriveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Cloud backup: Dropbox and Google Drive linked from their settings screens, uploads, the hourly job. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    // The stand-in keeps an account's remote files in the shared temp folder, by token: one per test JVM.
    private static final String TOKEN = "test-dropbox-token-" + ProcessHandle.current().pid();
    /**
     * Second account for the relink test; the suffix keeps its remote folder apart from TOKEN's in
     * the same temp dir.
     */
    private static final String SECOND_TOKEN = TOKEN + "-second";
    /**
     * Content of every recording the tests write; each upload is checked by comparing the remote
     * file's bytes with this array.
     */
    private static final byte[] AUDIO = {73, 68, 51, 4, 0, 0, 1, 2, 3, 4, 5};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps one Dropbox client per process; each test starts a new "process".
        ClientHolder.client = null;
        AuthActivity.result = null;
        // Remote folders live outside the per-test sandbox, so they are wiped before each test as
        // well as after it.
        deleteTree(DbxClientV2.remoteRoot(TOKEN));
        deleteTree(DbxClientV2.remoteRoot(SECOND_TOKEN));
    }

    @After
    public void tearDown() {
        deleteTree(DbxClientV2.remoteRoot(TOKEN));
        deleteTree(DbxClientV2.remoteRoot(SECOND_TOKEN));
        // Drive linking goes through GoogleSignIn, so signing out here means the next test's
        // linkDrive starts from a signed-out client.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }

    /**
     * Writes AUDIO to callu/<folder>/<name> under the external files dir, creating the folder and
     * overwriting any existing file; for example ("allcalls", "rec1.mp3") gives
     * .../callu/allcalls/rec1.mp3, and the remote paths the tests check end in the same
     * allcalls/rec1.mp3.
     */
    private File recording(String folder, String name) throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "callu/" + folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AUDIO);
        }
        return file;
    }

    private Fragment show(ActivityController<FragmentActivity> controller, Fragment fragment) {
        // commitNow adds the fragment at once, so its view exists when the caller calls getView()
        // on the next line.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private QueueFile dropboxQueue() throws Exception {
        // Opens a fresh QueueFile on the Dropbox queue's file in the app files dir, so each call
        // sees the queue's current on-disk state.
        return new QueueFile(new File(app.getFilesDir(), "queue-file"));
    }

    /**
     * Adds the file's absolute path as one entry and closes the queue right away, so the service
     * that opens the same file next finds the entry on disk.
     */
    private void queueForDropbox(File file) throws Exception {
        QueueFile queue = dropboxQueue();
        queue.add(file.getAbsolutePath().getBytes());
        queue.close();
    }

    /** The Drive upload thread rewrites the queue as it goes; a read that catches it midway counts as not empty. */
    private boolean driveQueueEmpty() {
        try {
            QueueFile queue = new QueueFile(new File(app.getFilesDir(), "queue-file-gdrive"));
            boolean empty = queue.isEmpty();
            queue.close();
            return empty;
        } catch (IOException e) {
            return false;
        }
    }

    /** Links Drive from its settings screen, signed in as user@example.com. */
    private Fragment linkDrive(ActivityController<FragmentActivity> controller) {
        Fragment fragment = show(controller, new GoogleDriveFragment());
        fragment.getView().findViewById(R.id.btn_link).performClick();
        // Clicking link starts Google sign-in for a result; the intent is taken from the
        // activity's shadow so the result can be delivered to that same request.
        Intent signIn = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // Google's sign-in screen comes back with the chosen account.
        shadowOf(controller.get()).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", "user@example.com"));
        // Runs the main-looper tasks posted by the result, so the fragment has handled the sign-in
        // before the caller checks the linked flag.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The Drive upload thread empties the queue once its last upload has finished. */
    private void awaitDriveQueueEmpty() throws InterruptedException {
        // Polls every 50 ms for up to 20 s; on timeout it returns without failing, and the
        // caller's following file reads then fail on the missing upload.
        for (long end = System.currentTimeMillis() + 20000; !driveQueueEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    private void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With on false the capabilities stay empty, with no transport and no INTERNET, which is
        // how the tests model being off Wi-Fi; with on true they carry Wi-Fi, INTERNET and
        // VALIDATED.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // The capabilities are attached to the current active network, so code that asks for the
        // active network's capabilities sees the change.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** What the app does to upload: ask for a sync, then the system runs the queued work. */
    private void runDropboxWork() {
        DropboxService.scheduleSync(app);
        // onHandleWork is called directly on a freshly created service, so the upload runs on the
        // test thread and is over when this method returns.
        Robolectric.buildService(DropboxService.class).create().get().onHandleWork(new Intent());
    }

    private void link(ActivityController<FragmentActivity> controller, Fragment fragment, String token) {
        fragment.getView().findViewById(R.id.btn_link).performClick();
        // Dropbox's sign-in screen comes back with the account's token.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, token);
        controller.pause().resume();
    }

    @Test
    public void linkedDropboxUploadsANewRecordingIntoTheRemoteFolder() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment fragment = show(controller, new DropboxSettingsFragment());

        link(controller, fragment, TOKEN);
        assertTrue(MainAppData.getInstance().getDropboxLinked());
        assertEquals(TOKEN, MainAppData.getInstance().getDropboxAccessToken());

        // Ticking auto sync schedules the periodic job under id 1014, the same id the Drive test
        // reads back with its one-hour interval.
        fragment.getView().findViewById(R.id.auto_sync_check).performClick();
        // the hourly sync job is scheduled at once
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(1014));

        // A finished recording is handed to auto sync, which queues it and asks for the upload work.
        File file = recording("allcalls", "rec1.mp3");
        new FileOperations(app).autoSyncAllCalls(file);
        // autoSyncAllCalls only queues the file and asks for work, so the service's onHandleWork
        // is run by hand to do the upload.
        Robolectric.buildService(DropboxService.class).create().get().onHandleWork(new Intent());

        File remote = new File(DbxClientV2.remoteRoot(TOKEN), "allcalls/rec1.mp3");
        assertArrayEquals(AUDIO, Files.readAllBytes(remote.toPath()));
        // No descriptor may stay open on the local recording after the upload; openHandles reads
        // /proc/self/fd, so this check needs a Linux host.
        assertEquals(0, openHandles(file));
        assertTrue(dropboxQueue().isEmpty());
        // The record info's sizeKb field is compared with STATUS_DONE; that field is where the
        // upload status is read back after the run.
        assertEquals(FileOperations.STATUS_DONE,
                CallDataManager.getInstance().loadRecordInfo(file.getAbsolutePath(), file).sizeKb);

        // Deleting the recording deletes its remote copy too.
        new FileOperations(app).deleteFile(file);
        // Remote deletion may finish after deleteFile returns, so the loop idles the main looper
        // and polls for up to 10 s; the assert fails if the remote copy is still there.
        for (long end = System.currentTimeMillis() + 10000; remote.exists() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(remote.exists());
    }

    @Test
    public void afterUnlinkingAndLinkingAnotherAccountUploadsGoToTheNewAccount() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment fragment = show(controller, new DropboxSettingsFragment());
        link(controller, fragment, TOKEN);
        queueForDropbox(recording("allcalls", "rec6.mp3"));
        runDropboxWork();
        assertTrue(new File(DbxClientV2.remoteRoot(TOKEN), "allcalls/rec6.mp3").exists());

        // After unlinking and linking SECOND_TOKEN, an upload that still used the old account
        // would put rec7 under TOKEN's root, which the last assert rules out.
        fragment.getView().findViewById(R.id.btn_unlink).performClick();
        link(controller, fragment, SECOND_TOKEN);
        queueForDropbox(recording("allcalls", "rec7.mp3"));
        runDropboxWork();
        assertTrue(new File(DbxClientV2.remoteRoot(SECOND_TOKEN), "allcalls/rec7.mp3").exists());
        assertFalse(new File(DbxClientV2.remoteRoot(TOKEN), "allcalls/rec7.mp3").exists());
    }

    @Test
    public void hourlyJobUploadsQueuedRecordingsToTheSignedInGoogleDrive() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment fragment = linkDrive(controller);
        assertTrue(MainAppData.getInstance().getGdriveLinked());

        fragment.getView().findViewById(R.id.auto_sync_check).performClick();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo hourly = scheduler.getPendingJob(1014);
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000L, hourly.getIntervalMillis());
        assertEquals(CloudStartJobService.class.getName(), hourly.getService().getClassName());

        // Two recordings chosen for upload.
        QueueFile queue = new QueueFile(new File(app.getFilesDir(), "queue-file-gdrive"));
        queue.add(recording("allcalls", "rec2.mp3").getAbsolutePath().getBytes());
        queue.add(recording("favorites", "rec3.mp3").getAbsolutePath().getBytes());
        queue.close();

        // The hourly job starts the Drive service, which uploads in the background.
        JobParameters params = null;
        // onStartJob gets null parameters, so the assert also shows that the job starts the Drive
        // service without reading them.
        assertTrue(Robolectric.buildService(CloudStartJobService.class).create().get().onStartJob(params));
        Intent started = null;
        // The service may be started after onStartJob returns, so its intent is polled for up to
        // 10 s; on timeout started stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(GoogleDriveService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built from that intent and
        // given one start command by hand.
        Robolectric.buildService(GoogleDriveService.class, started).create().startCommand(0, 1);

        // Drive content for the signed-in account is kept under gdrive-remote/<account>/callu in
        // the files dir, with each upload under its local folder name.
        File drive = new File(app.getFilesDir(), "gdrive-remote/user@example.com/callu");
        File second = new File(drive, "favorites/rec3.mp3");
        awaitDriveQueueEmpty();
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(drive, "allcalls/rec2.mp3").toPath()));
        assertArrayEquals(AUDIO, Files.readAllBytes(second.toPath()));
        // The queue must be empty after both uploads, the allcalls one and the favorites one.
        assertTrue(new QueueFile(new File(app.getFilesDir(), "queue-file-gdrive")).isEmpty());
    }

    @Test
    public void driveFolderWithoutItsSubfoldersGetsThemAndTheUpload() throws Exception {
        linkDrive(Robolectric.buildActivity(FragmentActivity.class).setup());
        // The user's Drive still has the app's folder, but its subfolders were deleted.
        File drive = new File(app.getFilesDir(), "gdrive-remote/user@example.com/callu");
        // Only the top folder exists, with no allcalls or favorites below it; the asserts check
        // the upload recreates allcalls and also creates favorites, which this upload never uses.
        drive.mkdirs();
        QueueFile queue = new QueueFile(new File(app.getFilesDir(), "queue-file-gdrive"));
        queue.add(recording("allcalls", "rec8.mp3").getAbsolutePath().getBytes());
        queue.close();

        // start2 asks the system to start the Drive service, which the test then runs from the
        // recorded intent as in the hourly job test.
        GoogleDriveService.start2(app);
        Robolectric.buildService(GoogleDriveService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        awaitDriveQueueEmpty();
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(drive, "allcalls/rec8.mp3").toPath()));
        assertTrue(new File(drive, "favorites").isDirectory());
    }

    @Test
    public void tenthFailedUploadGivesTheRecordingUp() throws Exception {
        MainAppData.getInstance().setDropboxLinked(true);
        MainAppData.getInstance().setDropboxAccessToken(TOKEN);
        File file = recording("allcalls", "rec3.mp3");
        queueForDropbox(file);
        // The remote folder can't take the file (a file stands where the folder should be).
        File root = DbxClientV2.remoteRoot(TOKEN);
        root.mkdirs();
        // A plain file named allcalls at the remote root stands where the folder must go, so every
        // upload attempt fails.
        new File(root, "allcalls").createNewFile();

        runDropboxWork();
        assertFalse(dropboxQueue().isEmpty());
        // One failed run keeps the entry queued and raises the retry count from 0 to 1.
        assertEquals(1, MainAppData.getInstance().getDropboxRetryCount(app));

        // Eight more failed runs later:
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("DROPBOX_UPLOAD_COUNT", 9).commit();
        runDropboxWork();
        assertTrue(dropboxQueue().isEmpty());
        assertEquals(0, MainAppData.getInstance().getDropboxRetryCount(app));
        assertEquals(FileOperations.STATUS_IDLE,
                CallDataManager.getInstance().loadRecordInfo(file.getAbsolutePath(), file).sizeKb);
    }

    @Test
    public void refusedTokenUnlinksDropboxAndKeepsTheRecordingQueued() throws Exception {
        MainAppData.getInstance().setDropboxLinked(true);
        // Dropbox is marked linked with an empty token; after one run the test expects it
        // unlinked, the token-error flag set and the recording still queued.
        MainAppData.getInstance().setDropboxAccessToken("");
        queueForDropbox(recording("allcalls", "rec4.mp3"));

        runDropboxWork();

        assertFalse(MainAppData.getInstance().getDropboxLinked());
        assertTrue(MainAppData.getInstance().getDropboxTokenError());
        assertFalse(dropboxQueue().isEmpty());
    }

    @Test
    public void wifiOnlyUploadsWaitForWifi() throws Exception {
        MainAppData.getInstance().setDropboxLinked(true);
        MainAppData.getInstance().setDropboxAccessToken(TOKEN);
        MainAppData.getInstance().setWifiOnlyDropbox(true);
        File file = recording("allcalls", "rec5.mp3");
        queueForDropbox(file);
        // Wi-Fi-only is on and the active network carries no capabilities, so the run must leave
        // the entry queued and upload nothing.
        setWifi(false);

        runDropboxWork();
        assertFalse(dropboxQueue().isEmpty());
        assertFalse(new File(DbxClientV2.remoteRoot(TOKEN), "allcalls/rec5.mp3").exists());

        setWifi(true);
        // The entry queued before is uploaded once Wi-Fi is reported, without being queued a
        // second time.
        runDropboxWork();
        assertTrue(new File(DbxClientV2.remoteRoot(TOKEN), "allcalls/rec5.mp3").exists());
    }

    /** How many of this process's open file descriptors point at the file. */
    private static int openHandles(File file) throws IOException {
        int count = 0;
        // Each entry in /proc/self/fd is a symlink to what that descriptor has open, so comparing
        // its target with the file's absolute path counts the handles on that file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getAbsolutePath())) {
                    count++;
                }
            } catch (IOException e) {
                // closed while listing
            }
        }
        return count;
    }

    private static void deleteTree(File file) {
        // Deletes depth first, children before their folder, because File.delete fails on a
        // non-empty directory; for a missing path listFiles gives null and the final delete does
        // nothing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
