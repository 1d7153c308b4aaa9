/*
 * Tests the PIN lock: setUp turns it on with PIN 1234 and marks the session locked, so opening the
 * note screen finishes it and starts PinEntryDialog instead. The tests cover a wrong PIN keeping
 * the dialog open with the field cleared, the right PIN opening CallRecorder and ending the lock,
 * a fresh unlock skipping the lock, and turning the PIN off.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Before
    public void setUp() {
        PinLockManager.savePin(RuntimeEnvironment.getApplication(), true, "1234");
        // The session unlock state is set through a static call, so each test resets it to locked
        // before opening any screen.
        PinLockManager.setSessionUnlocked(false);
    }

    private NewNoteActivity openNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class);
        // The path is never created; these tests only check whether the screen locks.
        intent.putExtra("file", "/tmp/none/rec_1.mp3");
        intent.putExtra("name", "rec_1.mp3");
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    @Test
    public void lockedScreenAsksForThePinAndOnlyTheRightOneOpens() {
        NewNoteActivity note = openNote();
        assertTrue(note.isFinishing());
        Intent lock = shadowOf(note).getNextStartedActivity();
        assertEquals(PinEntryDialog.class.getName(), lock.getComponent().getClassName());

        PinEntryDialog dialog = Robolectric.buildActivity(PinEntryDialog.class, lock).setup().get();
        EditText pin = dialog.findViewById(R.id.pin);
        pin.setText("4321");
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isFinishing());
        // A wrong PIN starts nothing and keeps the dialog open.
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertEquals("", pin.getText().toString());

        pin.setText("1234");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(CallRecorder.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PinLockManager.shouldShowLock(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void freshUnlockDoesNotLockAgain() {
        PinLockManager.setSessionUnlocked(true);
        // Both the unlocked flag and a just-recorded unlock time are set, so the unlock counts as
        // fresh when the note screen opens.
        PinLockManager.recordUnlockTime();
        assertFalse(openNote().isFinishing());
    }

    @Test
    public void turningThePinOffStopsTheLock() {
        // Saving with enabled false and an empty PIN turns the lock off, so the note screen opens
        // even though the session is locked.
        PinLockManager.savePin(RuntimeEnvironment.getApplication(), false, "");
        assertFalse(openNote().isFinishing());
    }
}
