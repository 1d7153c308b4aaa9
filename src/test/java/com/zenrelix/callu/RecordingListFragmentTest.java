/*
 * Runs the main screen's tabs under Robolectric against real files in the fallback storage
 * folders. Each test writes recordings and their saved details, starts the activity, and polls
 * until background loading has filled the list. Rows are found by file name, then long-pressed or
 * read through their view holders, and buttons are clicked on the activity's window. Static
 * selection lists and CallRecorder flags are reset before each test so one test's selection or
 * flags cannot carry into the next.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The All and Favorites tabs of the main screen, with recordings in the storage folders. */
@RunWith(RobolectricTestRunner.class)
public class RecordingListFragmentTest {

    /**
     * Folder of the All tab; recording() writes every test file here.
     */
    private File allCalls;
    private File favorites;

    @Before
    public void setUp() {
        // Fallback locations are used, and mkdirs leaves existing folders as they are.
        allCalls = new File(MainAppData.getInstance().getDefaultLocationFallback());
        favorites = new File(MainAppData.getInstance().getFavoritesLocationFallback());
        allCalls.mkdirs();
        favorites.mkdirs();
        // Selection lists 0 and 1; these tests read list 0 for tab 0.
        MultiSelectList.getinstance().getList(0).clear();
        MultiSelectList.getinstance().getList(1).clear();
        // Starting from true makes startTab wait until the screen itself clears the flag, not pass
        // on a false left by another test.
        CallRecorder.loadingData = true;
        CallRecorder.longpressMenuShown = false;
        // not the first run, so no greeting recording is added to the list
        MainAppData.getInstance().setFirstTime(false);
        MainAppData.getInstance().setTermsAccepted(true);
        // Granting the runtime permissions lets the screen load the list instead of stopping on a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(OverlayPermission.RUNTIME_PERMISSIONS);
    }

    /**
     * Creates an empty file, backdates its modification time, and saves its details keyed by the
     * absolute path, the same key loadRecordInfo is given later.
     */
    private File recording(String name, String phone, long time) throws Exception {
        File f = new File(allCalls, name);
        new FileOutputStream(f).close();
        f.setLastModified(time);
        FileInfo info = new FileInfo();
        // stored as the recorder stores it: the number, then the call's direction
        info.contactName = phone;
        info.phoneNumber = "inc";
        // The start time is stored as the millisecond value in text.
        info.startTime = "" + time;
        info.endTime = "65";
        CallDataManager.getInstance().saveRecordInfo(CallRecorderApp.getAppContext(), info, f.getAbsolutePath());
        return f;
    }

    /**
     * Up to 500 rounds of 10 ms (about 5 s), idling the main looper each time so results posted
     * from background work are delivered. The final assert fails the test if the condition never
     * became true.
     */
    private static void waitUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the main screen and waits until the tab's list shows the given number of rows. */
    private static RecordingListFragment startTab(int tab, int rows) throws Exception {
        CallRecorder main = Robolectric.buildActivity(CallRecorder.class).setup().get();
        RecordingListFragment list = main.pagerAdapter.getListFragment(main.viewPager, tab);
        // Row counts include day headers, so one recording made today gives 2 rows: a header and
        // the recording.
        waitUntil(() -> !CallRecorder.loadingData && list.adapter.getCount() == rows);
        return list;
    }

    /** List position of the row showing the file, after the list's header view. */
    private static int rowOf(RecordingListFragment list, File file) {
        // Matches on the item's label, which holds the file name; -1 means no row shows the file.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (file.getName().equals(list.adapter.getItem(i).label)) {
                // ListView positions count header views, adapter indices do not, so the header
                // count is added.
                return i + list.listView.getHeaderViewsCount();
            }
        }
        return -1;
    }

    private static void longPress(RecordingListFragment list, File file) {
        ListView lv = list.listView;
        int position = rowOf(list, file);
        // getChildAt indexes only the rows on screen, so the first visible position is subtracted.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        // The listener is called directly, with the list position also passed as the row id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainLayoutViews rowViews(RecordingListFragment list, File file) {
        ListView lv = list.listView;
        // Each row view's tag holds its MainLayoutViews holder.
        return (MainLayoutViews) lv.getChildAt(rowOf(list, file) - lv.getFirstVisiblePosition()).getTag();
    }

    private static void click(RecordingListFragment list, int id) {
        // The search from the activity also reaches views outside this fragment's own view, such
        // as the menu buttons.
        list.getActivity().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsRecordingsSearchesAndDeletesFromTheMenu() throws Exception {
        long now = System.currentTimeMillis();
        File first = recording("first.mp3", "+1 (555) 1234", now - 1000);
        File second = recording("second.wav", "+4799887766", now);

        // one date header and the two recordings
        RecordingListFragment list = startTab(0, 3);
        // The label is polled rather than checked at once, because it may be filled in after the
        // rows appear.
        waitUntil(() -> "+4799887766".equals(rowViews(list, second).secondLabel.getText().toString()));

        click(list, R.id.button_search);
        // the search text is matched literally, not as a pattern
        list.searchEdit.setText("(555");
        // Only first.mp3 has "(555" in its number.
        assertEquals(1, list.adapter.getCount());
        assertEquals("first.mp3", list.adapter.getItem(0).label);
        click(list, R.id.button_search_back);
        // Leaving search restores all three rows, header included.
        assertEquals(3, list.adapter.getCount());

        longPress(list, second);
        // the selected row's bounce runs 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The long press selected exactly one row.
        assertEquals(1, MultiSelectList.getinstance().getList(0).size());
        click(list, R.id.btn_delete);
        // Polled because the row disappears only after the delete has finished.
        waitUntil(() -> list.adapter.getCount() == 2);

        assertFalse(second.exists());
        assertTrue(first.exists());
        // After the delete, the menu flag is cleared and the selection is empty.
        assertFalse(CallRecorder.longpressMenuShown);
        assertEquals(0, MultiSelectList.getinstance().getList(0).size());
    }

    /**
     * Favoriting moves the file to the favorites folder, and its saved details go with it.
     */
    @Test
    public void favoriteMovesTheFileAndItsDetailsToTheFavoritesTab() throws Exception {
        File file = recording("call.mp3", "+15551234", System.currentTimeMillis());
        RecordingListFragment list = startTab(0, 2);
        CallRecorder main = (CallRecorder) list.getActivity();
        RecordingListFragment favoritesList = main.pagerAdapter.getListFragment(main.viewPager, 1);

        longPress(list, file);
        click(list, R.id.btn_favorites);
        // The All tab loses both its header and its row; Favorites gains a header and the row.
        waitUntil(() -> list.adapter.getCount() == 0 && favoritesList.adapter.getCount() == 2);

        File moved = new File(favorites, "call.mp3");
        assertFalse(file.exists());
        assertTrue(moved.exists());
        // Details are looked up under the file's new path, so this shows they were moved along
        // with the file.
        assertEquals("+15551234",
                CallDataManager.getInstance().loadRecordInfo(moved.getAbsolutePath(), moved).contactName);
    }

    /**
     * A row whose number is stored as "Private" shows that text, and tapping it starts
     * SelectContactActivity.
     */
    @Test
    public void tappingThePrivateLabelOpensTheContactPicker() throws Exception {
        File file = recording("private.mp3", "Private", System.currentTimeMillis());
        RecordingListFragment list = startTab(0, 2);
        waitUntil(() -> "Private".equals(rowViews(list, file).secondLabel.getText().toString()));

        rowViews(list, file).secondLabel.performClick();
        assertEquals(SelectContactActivity.class.getName(),
                shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareHandsOutContentUrisOfTheFileProvider() throws Exception {
        File file = recording("call.mp3", "+15551234", System.currentTimeMillis());
        RecordingListFragment list = startTab(0, 2);

        longPress(list, file);
        click(list, R.id.btn_share);

        // Share starts a chooser, and the SEND intent it wraps is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(list.getActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        assertEquals(Constants.fileProviderAuthority, uris.get(0).getAuthority());
        // The read-permission flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void secondLongPressOnARowUnselectsItAndClosesTheMenu() throws Exception {
        File file = recording("call.mp3", "+15551234", System.currentTimeMillis());
        RecordingListFragment list = startTab(0, 2);

        longPress(list, file);
        assertEquals(1, MultiSelectList.getinstance().getList(0).size());
        assertTrue(CallRecorder.longpressMenuShown);
        longPress(list, file);
        assertEquals(0, MultiSelectList.getinstance().getList(0).size());
        assertFalse(CallRecorder.longpressMenuShown);
        assertNull(list.getActivity().findViewById(R.id.btn_delete));
    }

    @Test
    public void recordingsAreGroupedNewestFirstUnderDayHeaders() throws Exception {
        long now = System.currentTimeMillis();
        // Three days back puts this file under a different day header from today's.
        recording("old.mp3", "+1", now - 3L * 24 * 60 * 60 * 1000);
        recording("new.mp3", "+2", now);
        // notes.txt is not a recording: the four expected rows are two headers and two recordings.
        new FileOutputStream(new File(allCalls, "notes.txt")).close();

        CallListAdapter adapter = startTab(0, 4).adapter;
        // Rows 0 and 2 are the day headers, and the test expects their items to be marked enabled.
        assertTrue(adapter.getItem(0).enabled);
        assertEquals("new.mp3", adapter.getItem(1).label);
        assertTrue(adapter.getItem(2).enabled);
        assertEquals("old.mp3", adapter.getItem(3).label);
    }
}
