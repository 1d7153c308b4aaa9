/*
 * Plays out the end of an incoming call. A recording file and its saved record info are placed in
 * the calls folder, an AfterCallView for it is registered with the caller-ID SDK, and the SDK's
 * CallerIdActivity is opened. Clicking favorites on that screen must move the file to the
 * favorites folder. It must also keep the record info readable at the new path and finish the
 * screen.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calldorado.Calldorado;
import com.calldorado.ui.aftercall.CallerIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AfterCallViewTest {

    @Test
    public void favoriteOnTheAfterCallCardMovesTheRecording() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainAppData settings = MainAppData.getInstance();
        File calls = new File(settings.getDefaultLocationFallback());
        File favorites = new File(settings.getFavoritesLocationFallback());
        calls.mkdirs();
        favorites.mkdirs();
        // The name ends in _p and the number with .mp3, the same form CallRecordingTest expects
        // from RecordService.
        File recording = new File(calls, "CALLU_1_2_p4712345678.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[2048]);
        }
        FileInfo started = new FileInfo();
        // Fields used as given: contactName holds the number and phoneNumber the call type. Only
        // contactName is read back after the move.
        started.contactName = "+4712345678";
        started.phoneNumber = "inc";
        // Start time 65 s in the past, stored as a decimal string of milliseconds.
        started.startTime = "" + (System.currentTimeMillis() - 65000);
        CallDataManager.getInstance().saveRecordInfo(context, started, recording.getAbsolutePath());

        // As the phone listener does when the call ends.
        FileInfo current = new FileInfo();
        current.file = recording;
        Calldorado.setAftercallCustomView(context, new AfterCallView(context, FileOperations.refreshRecordingInfo(current), false));
        // The favorites button clicked next is looked up in this screen, so the registered view
        // must be part of its layout.
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();

        screen.findViewById(R.id.btn_favorites).performClick();

        File moved = new File(favorites, recording.getName());
        assertFalse(recording.exists());
        assertTrue(moved.exists());
        assertEquals("+4712345678",
                CallDataManager.getInstance().loadRecordInfo(moved.getAbsolutePath(), moved).contactName);
        assertTrue(screen.isFinishing());
    }
}
