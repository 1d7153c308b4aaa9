/*
 * Hosts each settings fragment in a bare FragmentActivity and checks what its controls store:
 * MainAppData values, default shared preferences, files left on disk, and broadcasts. A custom
 * TelecomManager shadow counts the calls the volume-key shortcut ends. Cleanup tests replace
 * AsyncTask's executor. Running the work inline makes results ready at once. Collecting the work
 * in a list lets a test recreate the activity or remove the fragment before the work runs.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Application context used for settings, preferences and local broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private View open(Fragment screen) {
        // commitNow attaches the fragment synchronously, so getView is non-null when it returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen.getView();
    }

    private void grantOverlayAndShortcut() {
        ShadowSettings.setCanDrawOverlays(true);
        // ENABLED_ACCESSIBILITY_SERVICES holds "package/class" component names; listing
        // ShortcutKeyService makes it count as enabled.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + ShortcutKeyService.class.getName());
    }

    /** Counts the calls the volume-key shortcut ends. */
    @Implements(TelecomManager.class)
    public static class EndedCalls {
        static int count;

        @Implementation
        protected boolean endCall() {
            count++;
            return true;
        }
    }

    private static void pressVolumeDownTwice(ShortcutKeyService service) {
        for (int i = 0; i < 2; i++) {
            // Only key-up events are sent, two in a row, which counts as one shortcut press.
            service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
    }

    @Test
    @Config(shadows = EndedCalls.class)
    public void recordingScreenWritesWhatTheRecorderReads() {
        grantOverlayAndShortcut();
        // the shortcut service is running before the box is ticked
        ShortcutKeyService shortcut = Robolectric.setupService(ShortcutKeyService.class);
        EndedCalls.count = 0;
        View screen = open(new RecordSettingsFragment());
        // With both the overlay and the shortcut service granted, the warning is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.warning_container).getVisibility());

        CheckBox record = screen.findViewById(R.id.recording_check);
        // Recording starts ticked; one click turns it off.
        assertTrue(record.isChecked());
        record.performClick();
        assertFalse(MainAppData.getInstance().isRecordingEnabled());

        ((SeekBar) screen.findViewById(R.id.seek_audio_quality)).setProgress(1);
        assertEquals(1, MainAppData.getInstance().getQualityLevel());
        assertEquals(1, MainAppData.getInstance().getAudioFormat());
        // With one seek-bar step, both the quality level and the audio format read 1, and the
        // label shows "11".
        assertEquals("11", ((TextView) screen.findViewById(R.id.txt2)).getText().toString());

        screen.findViewById(R.id.hotkey_check).performClick();
        assertTrue(MainAppData.getInstance().isUseHotkeyVolumeUp());
        pressVolumeDownTwice(shortcut);
        // With the hotkey on, the double press ended exactly one call.
        assertEquals(1, EndedCalls.count);
        screen.findViewById(R.id.hotkey_check).performClick();
        pressVolumeDownTwice(shortcut);
        // After the box is unticked, the same presses end nothing more, so the count stays 1.
        assertEquals(1, EndedCalls.count);
    }

    @Test
    public void audioSourcePickedAfterThePausedScreenResumesIsSaved() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordSettingsFragment fragment = new RecordSettingsFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing and resuming before the pick checks that the spinner still saves a choice made
        // after the screen comes back.
        host.pause().resume();

        // As a pick in the spinner's list does: the choice is reported on the next layout.
        ((Spinner) fragment.getView().findViewById(R.id.audio_source_spinner)).setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The default of -1 makes a missing write fail the check.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("PREF_AUDIO_SOURCE", -1));
    }

    @Test
    public void withoutOverlayAndShortcutTheRecordingSwitchesAreLocked() {
        // Only the overlay is granted here, with no accessibility entry, so the warning is shown
        // and both switches are disabled.
        ShadowSettings.setCanDrawOverlays(true);
        View screen = open(new RecordSettingsFragment());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warning_container).getVisibility());
        assertFalse(screen.findViewById(R.id.recording_check).isEnabled());
        assertFalse(screen.findViewById(R.id.hotkey_check).isEnabled());
    }

    @Test
    public void cleanupKeepsOnlyTheNewestRecordingsUnderTheCountLimit() throws Exception {
        File folder = new File(MainAppData.getInstance().getDefaultLocationFallback());
        folder.mkdirs();
        // Twelve files, each modified one minute after the last, so rec_0 is the oldest.
        for (int i = 0; i < 12; i++) {
            File recording = new File(folder, "rec_" + i + ".mp3");
            recording.createNewFile();
            recording.setLastModified(1500000000000L + i * 60000L);
        }
        // AsyncTask work runs inline, so cleanup finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        View screen = open(new MemorySettingsFragment());
        screen.findViewById(R.id.memory_limit_check).performClick();
        screen.findViewById(R.id.ib1).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(0);
        screen.findViewById(R.id.btn_cleanup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, folder.list().length);
        assertFalse(new File(folder, "rec_0.mp3").exists());
        assertFalse(new File(folder, "rec_1.mp3").exists());
        // The files-occupied label is refreshed to the new count.
        assertEquals("10", ((TextView) screen.findViewById(R.id.files_occupied)).getText().toString());
    }

    @Test
    public void cleanupDeletesTheOldestRecordingsOnceTheNewestFillTheSizeLimit() throws Exception {
        File folder = new File(MainAppData.getInstance().getDefaultLocationFallback());
        folder.mkdirs();
        for (int i = 0; i < 3; i++) {
            File recording = new File(folder, "rec_" + i + ".mp3");
            RandomAccessFile file = new RandomAccessFile(recording, "rw");
            // 3 * 1024 * 1024 = 3,145,728 bytes per file, so three files come to 9 MB.
            file.setLength(3 * 1024 * 1024);
            file.close();
            recording.setLastModified(1500000000000L + i * 60000L);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        View screen = open(new MemorySettingsFragment());
        screen.findViewById(R.id.memory_limit_check).performClick();
        screen.findViewById(R.id.ib2).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(0);
        screen.findViewById(R.id.btn_cleanup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 5 MB: the newest file fits, the second passes the limit and stays, the oldest goes.
        assertFalse(new File(folder, "rec_0.mp3").exists());
        assertEquals(2, folder.list().length);
    }

    @Test
    public void cleanupFinishingAfterARotationClosesTheRestoredProgressDialog() throws Exception {
        new File(MainAppData.getInstance().getDefaultLocationFallback()).mkdirs();
        java.util.List<Runnable> work = new java.util.ArrayList<>();
        // Work is collected, not run, so cleanup finishes only when the test calls
        // work.get(0).run().
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MemorySettingsFragment()).commitNow();
        host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(R.id.btn_cleanup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate restores the fragment and its child progress dialog, tagged
        // "MemorySettingsFragment", in a new activity.
        host.recreate();
        Fragment screen = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(screen.getChildFragmentManager().findFragmentByTag("MemorySettingsFragment"));
        work.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Finishing the work dismisses the restored dialog, not only the one shown before the
        // rotation.
        assertNull(screen.getChildFragmentManager().findFragmentByTag("MemorySettingsFragment"));
    }

    @Test
    public void cleanupFinishingAfterTheScreenIsLeftStillRefreshesTheLists() throws Exception {
        new File(MainAppData.getInstance().getDefaultLocationFallback()).mkdirs();
        java.util.List<Runnable> work = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        // A one-element array lets the anonymous receiver set the flag from inside onReceive.
        boolean[] refreshed = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0] = true;
            }
        }, new IntentFilter(Constants.syncFileChangedAction));
        Fragment screen = new MemorySettingsFragment();
        open(screen).findViewById(R.id.btn_cleanup).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The fragment is removed before its cleanup work runs.
        screen.getFragmentManager().beginTransaction().remove(screen).commitNow();
        work.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // syncFileChangedAction is still broadcast even though the screen is gone.
        assertTrue(refreshed[0]);
    }

    @Test
    public void pickedThemeStoresItsPalette() {
        View screen = open(new ThemeSettingsFragment());
        screen.findViewById(R.id.bg3).performClick();
        // Tapping bg3 stores theme 3, and its secondary and accent colors are read from the theme3
        // resources.
        assertEquals(3, MainAppData.getInstance().getTheme());
        assertEquals(ContextCompat.getColor(app, R.color.theme3_secondary), MainAppData.getInstance().getSecondaryColor());
        assertEquals(ContextCompat.getColor(app, R.color.theme3_accent), MainAppData.getInstance().getAccentColor());
    }

    @Test
    public void pinIsKeptOnlyWhenItHasFourDigitsAndIsConfirmed() {
        View screen = open(new PinFragment());
        screen.findViewById(R.id.pin_enable_check).performClick();
        EditText pin = screen.findViewById(R.id.pin);
        EditText confirm = screen.findViewById(R.id.pin_confirmation);

        // A three-digit PIN is refused, with the error shown on the PIN field.
        pin.setText("123");
        confirm.setText("123");
        screen.findViewById(R.id.ok_button).performClick();
        assertNotNull(pin.getError());

        pin.setText("1234");
        confirm.setText("1243");
        screen.findViewById(R.id.ok_button).performClick();
        // A mismatched confirmation gets an error, its text is cleared, and no PIN lock is saved.
        assertNotNull(confirm.getError());
        assertEquals("", confirm.getText().toString());
        assertFalse(PinLockManager.isPinLocked(app));
    }
}
