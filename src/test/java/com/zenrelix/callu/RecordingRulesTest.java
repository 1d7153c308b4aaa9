/*
 * Checks RecordingResolver's decision for a caller's number under two record-type values saved
 * through ContactDbList. The first test leaves the contacts provider empty, so neither a number
 * nor a missing (null) number matches anything. The second installs a stub contacts provider that
 * maps every number to one contact, then clears that contact's selection and expects recording to
 * stop.
 */
package com.zenrelix.callu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordingRulesTest {

    /** The phone's contacts: every number belongs to contact 42. */
    public static class OneContact extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID});
            cursor.addRow(new Object[]{"42"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsOnlyModeDoesNotRecordUnknownOrPrivateNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        // Record type "2" is the mode this test treats as contacts-only.
        ContactDbList.getinstance(app).saverectype("2");
        RecordingResolver resolver = new RecordingResolver(app);
        assertFalse(resolver.resolve("+4712345678"));
        // A null number, as for a private caller, is refused as well.
        assertFalse(resolver.resolve(null));
    }

    @Test
    public void recordAllModeSkipsAContactWhoseTickWasRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the private static singleDbInstance by reflection, so the helper is built again
        // for this test's application instead of reusing one kept from an earlier test.
        Field db = CallDbHelper.class.getDeclaredField("singleDbInstance");
        db.setAccessible(true);
        db.set(null, null);
        // Registered under ContactsContract.AUTHORITY so phone lookups reach the stub.
        Robolectric.setupContentProvider(OneContact.class, ContactsContract.AUTHORITY);
        ContactDbList contacts = ContactDbList.getinstance(app);
        contacts.saverectype("1");
        RecordingResolver resolver = new RecordingResolver(app);

        // Before the change, contact 42 is recorded under type "1".
        assertTrue(resolver.resolve("+4712345678"));
        contacts.updateSelected("42", 0, 0);
        assertFalse(resolver.resolve("+4712345678"));
    }
}
