/*
 * Rebuilds the per-contact settings list from the phone's contacts on a background thread, then
 * announces it by local broadcast. doInBackground runs queryContacts, which picks the legacy or
 * the current contacts provider. importContacts then wipes ContactDbList, adds three default
 * entries per phone row and tracks the highest numeric contact ID. onPostExecute sends the
 * contactsLoadedAction broadcast whether or not the import succeeded.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactsImportTask extends AsyncTask<String, String, String> {

    public static String TAG = "callu";

    /*
     * Creates list of all contacts with default preferences
     */
    private static void importContacts(Cursor cur) {
        // The last contact ID and the created and converted flags are saved only after every row
        // has been added. Any exception skips them, which can leave the list partly rebuilt after
        // deleteLists.
        try {
            ContactDbList callContacts = ContactDbList.getinstance(CallRecorderApp.getInstance());
            callContacts.deleteLists();

            Log.i(TAG, "Starting contact creation process, count:" + cur.getCount());

            int lastId = 0;
            int contactId;
            String sId;
            // There is one iteration per phone row, not per contact, so a contact with two numbers
            // is processed twice with the same ID.
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToPosition(i);
                // Column 3 of the legacy projection and column 4 of the current one both hold the
                // owning contact's ID, so this index must follow the projection order in
                // queryContacts.
                sId = cur.getString(BuildVersionUtils.isLegacyApi ? 3 : 4);
                // Get highest contact ID
                try {
                    // IDs that fail to parse are printed and left out of the maximum, but they are
                    // still added below. Example: rows with IDs 7, 12 and 9 leave lastId at 12.
                    contactId = Integer.parseInt(sId);
                    if (contactId > lastId) {
                        lastId = contactId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Create a list of all contacts with default values
                callContacts.addtolist(sId, 0, 1);
                callContacts.addtolist(sId, 1, 1);
                callContacts.addtolist(sId, 2, 0);
            }

            cur.moveToFirst();

            // Save highest contact ID
            MainAppData.getInstance().setLastContactId(lastId);

            MainAppData.getInstance().setContactsCreated(true);
            MainAppData.getInstance().setContactsConverted(true);
            Log.i(TAG, "Contact list created");
        } catch (Exception e) {
            ErrorReporter.recordError(e);
            Log.e(TAG, "", e);
        }
    }

    private void sendContactsLoadedBroadcast() {
        Log.i(TAG, "SENDING BROADCAST CONTACTS_LOADED_INTENT");
        Context context = CallRecorderApp.getInstance();
        Intent intent = new Intent(Constants.contactsLoadedAction);
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs synchronously on the calling thread, and being public and static it can be called
     * without this task. The cursor is closed in finally on both paths, and a null cursor from the
     * provider skips the import.
     */
    public static void queryContacts() {
        Context context = CallRecorderApp.getInstance();
        Cursor cur = null;
        try {

            if (BuildVersionUtils.isLegacyApi) {
                cur = context.getContentResolver().query(Contacts.Phones.CONTENT_URI,
                        new String[]{
                                Contacts.Phones._ID,
                                Contacts.Phones.NAME,
                                Contacts.Phones.NUMBER,
                                Contacts.Phones.PERSON_ID
                        }, null, null, Contacts.Phones.NAME + " ASC");
            } else {
                cur = context.getContentResolver().query(
                        Uri.parse("content://com.android.contacts/data/phones"),
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        }, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            }

            if (cur != null) {
                importContacts(cur);
            }
        } catch (Exception e) {
            ErrorReporter.recordError(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        queryContacts();
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        sendContactsLoadedBroadcast();
    }

}
