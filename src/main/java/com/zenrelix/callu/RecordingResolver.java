package com.zenrelix.callu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Decides from the contacts tab's settings whether a call with a number is recorded. The mode is
 * the call type the tab stores ("999" before any choice counts as "1"); each mode has its own
 * ticks in ContactDbList (list = mode - 1):
 * "1" records every call except contacts whose tick was removed;
 * "2" records only contacts, except those whose tick was removed (unknown numbers are ignored);
 * "3" records unknown numbers, and contacts only when ticked.
 * A private (null) or unlisted number counts as an unknown number.
 */
public class RecordingResolver {
    private final Context context;

    public RecordingResolver(Context context) {
        this.context = context;
    }

    public boolean resolve(String phoneNumber) {
        ContactDbList contacts = ContactDbList.getinstance(context);
        String mode = contacts.loadrectype();
        int listId = "2".equals(mode) ? 1 : "3".equals(mode) ? 2 : 0;

        String contactId = findContactId(phoneNumber);
        if (contactId == null) {
            return listId != 1;
        }
        return contacts.isinlist(contactId, listId);
    }

    /**
     * The id of the phone contact with this number, or null when the number is empty, unknown or
     * the contacts can't be read.
     */
    private String findContactId(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().length() == 0) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e("CallRecorder", "RecordingResolver, contact lookup failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
