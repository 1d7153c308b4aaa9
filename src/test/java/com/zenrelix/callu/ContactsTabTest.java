/*
 * Tests the contacts tab against a fixed two-row phone contacts provider registered under the
 * contacts authority. One test lets the import task fill the tab and ticks a contact in mode 3;
 * the other seeds ContactDbList with opposite ticks for modes 1 and 3 and checks the tab shows
 * each mode's own ticks. Rows are read after measuring and laying out the ListView by hand, since
 * the list has no child views before a layout pass.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /** The phone's contacts: Ann (contact 11) and Bob (contact 12), one number each. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any path other than the phones table returns null, so only phone-number queries see
            // the two contacts.
            if (!uri.getPath().startsWith("/data/phones")) {
                return null;
            }
            // data1 holds the number and contact_id is the id the tab stores in ContactDbList, as
            // the later checks on "11" and "12" show.
            MatrixCursor phones = new MatrixCursor(new String[]{"_id", "display_name", "data1", "lookup", "contact_id"});
            phones.addRow(new Object[]{1, "Ann Lee", "+4711111111", "a", 11});
            phones.addRow(new Object[]{2, "Bob Dahl", "+4722222222", "b", 12});
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers the provider under com.android.contacts before each test, so content queries
        // for that authority reach it.
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
    }

    private ContactListFragment openTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ContactListFragment tab = ContactListFragment.newInstance("", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private CheckBox tick(ContactListFragment tab, int row) {
        ListView list = tab.getView().findViewById(R.id.contact_list);
        // ListView creates its row views only during layout, so it is measured at exactly 480 by
        // 800 and laid out before getChildAt; row is the visible position, 0 for the first
        // contact.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(row).findViewById(R.id.check_contact);
    }

    @Test
    public void importedContactsAreTickedInTheTabAndTheModeReadsTheTicks() throws Exception {
        // With contacts not yet created, the tab opens without an adapter and waits for the
        // import.
        MainAppData.getInstance().setContactsCreated(false);
        ContactListFragment tab = openTab();
        ListView list = tab.getView().findViewById(R.id.contact_list);
        assertNull(list.getAdapter());

        // what CallRecorder starts at launch; its broadcast fills the waiting tab
        new ContactsImportTask().execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());

        tab.getView().findViewById(R.id.rb3).performClick();
        ContactDbList store = ContactDbList.getinstance(app);
        // Picking rb3 stores mode "3", whose ticks live in list 2, so ticking row 0 puts contact
        // 11 into list 2 and leaves 12 out.
        assertEquals("3", store.loadrectype());
        CheckBox ann = tick(tab, 0);
        assertFalse(ann.isChecked());
        ann.performClick();
        assertTrue(store.isinlist("11", 2));
        assertFalse(store.isinlist("12", 2));
    }

    @Test
    public void reopenedTabShowsTheStoredModeWithItsOwnTicks() {
        ContactDbList store = ContactDbList.getinstance(app);
        store.deleteLists();
        // addtolist(id, list, ticked): list 0 belongs to mode 1 and list 2 to mode 3, and the two
        // lists hold opposite ticks for 11 and 12, so reading the wrong list shows up as flipped
        // boxes.
        store.addtolist("11", 0, 0);
        store.addtolist("12", 0, 1);
        store.addtolist("11", 2, 1);
        store.addtolist("12", 2, 0);
        store.saverectype("1");
        // Marks contacts as already created, so the tab shows its rows without running the import
        // task.
        MainAppData.getInstance().setContactsCreated(true);

        ContactListFragment tab = openTab();
        assertFalse(tick(tab, 0).isChecked());
        assertTrue(tick(tab, 1).isChecked());

        tab.getView().findViewById(R.id.rb3).performClick();
        assertTrue(tick(tab, 0).isChecked());
        assertFalse(tick(tab, 1).isChecked());
    }
}
