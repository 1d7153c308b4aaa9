/*
 * Tests the note editor and the contact picker against one 16-byte recording written before each
 * test in the app's fallback all-calls folder. The note tests check that saving renames the file
 * and keeps the note under the new path, and that the name field is disabled or filtered; the
 * picker test seeds two recent contacts as JSON, picks the second, and checks the stored contact
 * and the new order of the recent list.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NoteAndContactTest {
    private File recording;

    @Before
    public void setUp() throws Exception {
        File allCalls = new File(MainAppData.getInstance().getDefaultLocationFallback());
        File favorites = new File(MainAppData.getInstance().getFavoritesLocationFallback());
        allCalls.mkdirs();
        favorites.mkdirs();
        recording = new File(allCalls, "rec_5551234.mp3");
        FileOutputStream out = new FileOutputStream(recording);
        out.write(new byte[16]);
        out.close();
    }

    /**
     * disable is a string extra: "true", "false", or null, which puts a null value.
     */
    private NewNoteActivity openNote(String disable) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class);
        intent.putExtra("file", recording.getAbsolutePath());
        intent.putExtra("name", recording.getName());
        intent.putExtra("disable", disable);
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    @Test
    public void noteIsSavedAndFollowsTheRenamedFile() {
        NewNoteActivity note = openNote("false");
        ((EditText) note.findViewById(R.id.edit_note)).setText("call back on Monday");
        ((EditText) note.findViewById(R.id.edit_filename)).setText("meeting");
        note.findViewById(R.id.ok_button).performClick();

        // Renaming keeps the folder and the .mp3 extension and replaces only the base name, so
        // "meeting" becomes meeting.mp3, and the note is looked up by that new path.
        File renamed = new File(recording.getParent(), "meeting.mp3");
        assertTrue(renamed.exists());
        assertFalse(recording.exists());
        assertEquals("call back on Monday", CallDataManager.getInstance().getNote(renamed.getAbsolutePath()));
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
    }

    @Test
    public void nameCannotTakeDotsOrSlashes() {
        // Opened from the player, renaming is off.
        assertFalse(openNote("true").findViewById(R.id.edit_filename).isEnabled());

        // With disable null the field stays editable, yet typing "../x" leaves it empty, so the
        // whole input is refused, the x included.
        EditText name = openNote(null).findViewById(R.id.edit_filename);
        name.setText("../x");
        assertEquals("", name.getText().toString());
    }

    @Test
    public void pickingARecentContactAssignsItAndKeepsItFirst() {
        SuggestedContact ana = new SuggestedContact();
        ana.setName("Ana Lopez");
        ana.setNumber("5551234");
        ana.setContactId("ana-key");
        SuggestedContact bo = new SuggestedContact();
        bo.setName("Bo Li");
        bo.setNumber("5550000");
        bo.setContactId("bo-key");
        MainAppData.getInstance().setSuggestedContactsJson(
                new com.google.gson.Gson().toJson(java.util.Arrays.asList(ana, bo)));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class);
        intent.putExtra("file", recording.getAbsolutePath());
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        RecyclerView recent = picker.findViewById(R.id.suggested_contacts_list);
        // The RecyclerView has no child views until it is measured and laid out; idling the looper
        // runs pending adapter work before row 1, the second contact, is clicked.
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 200);
        shadowOf(Looper.getMainLooper()).idle();
        recent.getChildAt(1).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        FileInfo info = CallDataManager.getInstance().loadRecordInfo(recording.getAbsolutePath(), recording);
        // contactName holds the picked contact's number, 5550000, not its display name.
        assertEquals("5550000", info.contactName);
        // Bo moves to the front without a second entry.
        String json = MainAppData.getInstance().getSuggestedContactsJson();
        // Gson writes the list in order, so comparing positions in the JSON checks the order, and
        // equal first and last positions show a single entry.
        assertTrue(json.indexOf("Bo Li") < json.indexOf("Ana Lopez"));
        assertEquals(json.indexOf("Bo Li"), json.lastIndexOf("Bo Li"));
    }
}
