/*
 * Rebuilds the app's contact lists from the phone book on a background thread and then announces
 * that it is done. doInBackground runs start, which queries phone rows sorted by name through the
 * legacy or the newer contacts provider, chosen by ContactWrapper.PRE_ECLAIR, passes the cursor to
 * createlists and closes it. createlists clears ContactDbList, adds three entries per row, and
 * records in MainAppData the highest numeric contact ID and that contacts are created and
 * converted. onPostExecute then sends CONTACTS_LOADED_INTENT locally on the main thread.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class CreateContactListAsyncTask extends AsyncTask<String, String, String> {
    public static String TAG = "callu";
    @Override
    protected String doInBackground(String... params) {
        start();
        return null;
    }

    /**
     * Being public and static, this can also be called directly, outside the task. Exceptions go
     * to Crashlytics, and the finally block closes the cursor in every case.
     */
    public static void start()
    {
        CallRecorderApp app =   CallRecorderApp.getInstance();
        Cursor contacts = null;
        try {

            if (ContactWrapper.PRE_ECLAIR) {
                contacts = app.getContentResolver().query(
                        Contacts.Phones.CONTENT_URI,
                        new String[] {
                                Contacts.Phones._ID,
                                Contacts.Phones.NAME,
                                Contacts.Phones.NUMBER,
                                Contacts.Phones.PERSON_ID
                        }, null, null, Contacts.Phones.NAME + " ASC");

            } else {
                // The projection order matters here: createlists reads the contact ID by column
                // index, which is 3 for the legacy projection and 4 for this one.
                Uri contentUri = Uri.parse("content://com.android.contacts/data/phones");

                contacts = app.getContentResolver().query(
                        contentUri,
                        new String[] {
                                Phone._ID,
                                Phone.DISPLAY_NAME,
                                Phone.NUMBER,
                                Phone.LOOKUP_KEY,
                                Phone.CONTACT_ID
                        }, null, null, Phone.DISPLAY_NAME + " ASC");

            }
            if (contacts != null) {
                createlists(contacts);
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
        finally {
            if (contacts != null) {
                contacts.close();
                contacts = null;
            }
        }
    }

    private static void createlists(Cursor contacts)
    {
        try {
            ContactDbList list = ContactDbList.getinstance(CallRecorderApp.getInstance());
            // The existing lists are wiped first. A failure partway through the loop therefore
            // leaves them partly rebuilt, with the MainAppData flags not set.
            list.deleteLists();

            Log.i(TAG, "Starting contact creation process, count:" + contacts.getCount());
            int maxContactId = 0;
            for(int i=0; i<contacts.getCount(); i++)
            {
                contacts.moveToPosition(i);
                // Column 3 is PERSON_ID in the legacy projection and column 4 is CONTACT_ID in the
                // newer one.
                String tempUID = contacts.getString(ContactWrapper.PRE_ECLAIR ? 3 : 4);

                try {
                    // A non-numeric ID is printed and left out of the maximum, but it is still
                    // added to the lists below. For example, IDs 12, 7 and 40 leave maxContactId
                    // at 40.
                    int number = Integer.parseInt(tempUID);
                    if (number > maxContactId) {
                        maxContactId = number;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Each contact is added to lists 0, 1 and 2, with a last argument of 1, 1 and 0
                // respectively.
                list.addtolist(tempUID, 0, 1);
                list.addtolist(tempUID, 1, 1);
                list.addtolist(tempUID, 2, 0);
            }
            contacts.moveToFirst();
            // With no rows, maxContactId stays 0 and both flags are still set to true.
            MainAppData.getInstance().setLastContactId(maxContactId);
            MainAppData.getInstance().setContactsCreated(true);
            MainAppData.getInstance().setContactsConverted(true);
            Log.i(TAG, "Contact list created");
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            Log.e(TAG, "", e);
        }
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The broadcast goes out even if start failed, so receivers cannot tell success from
        // failure by this intent alone.
        sendBroadcast();
    }

    private void sendBroadcast()
    {
        Log.i(TAG, "SENDING BROADCAST CONTACTS_LOADED_INTENT");

        CallRecorderApp app =   CallRecorderApp.getInstance();
        Intent intent = new Intent(Consts.CONTACTS_LOADED_INTENT);

        // Both extras are constant: sync_status is always 1 and index is always 0.
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }
}
