/*
 * Rebuilds the three contact lists in ContactDbList from the phone's contacts provider, then marks
 * the contacts whose ids are stored as comma-separated strings in the default shared preferences,
 * and finally notifies listeners with a local broadcast. startConversion is the entry point and
 * queues onHandleWork. onHandleWork runs loadContacts and, only if that succeeds,
 * convertPreferences and the broadcast. The static running flag, checked together with
 * ContactsConvertService.running, stops a second conversion from being queued while one is active.
 * On failure the steps report the error and call ContactsImportTask.queryContacts as a fallback.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactsConvertJobService extends JobIntentService {
    public static String logTag = "ContactsConvertJobService";
    /**
     * Index of each key is the list number given to ContactDbList, so positions 0, 1 and 2 here
     * must match the lists that loadContacts fills.
     */
    final static String[] listKeys = { "all_contact_list", "contact_contact_list", "unknown_contact_list" };
    /**
     * Set in startConversion and cleared at the end of onHandleWork; while it is true,
     * startConversion returns without queuing.
     */
    static boolean running;

    private boolean loadContacts()
    {
        // Clears the stored lists before they are refilled from the cursor below.
        ContactDbList cs = ContactDbList.getinstance(this);
        cs.deleteLists();
        Cursor c = null;

        try
        {
            // The older Contacts.Phones projection puts PERSON_ID at index 3, and the newer phones
            // data projection puts CONTACT_ID at index 4; the column index read in the loop
            // depends on this order.
            if (BuildVersionUtils.isLegacyApi) {
                c = getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI,
                        new String[]{android.provider.Contacts.Phones._ID,
                                android.provider.Contacts.Phones.NAME,
                                android.provider.Contacts.Phones.NUMBER,
                                android.provider.Contacts.Phones.PERSON_ID},
                        null,
                        null,
                        android.provider.Contacts.Phones.NAME + " ASC");
            } else {
                c = getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"),
                        new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID},
                        null,
                        null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" ASC");
            }

            if (c != null) {
                int count = c.getCount();

                Log.i(logTag, "Importing contacts to unknown list, count:" + count);
                int lastContactId = 0;

                // The cursor has one row per phone number, so a contact with two numbers is added
                // to the lists twice.
                for (int i = 0; i < count; i++) {
                    c.moveToPosition(i);
                    String contactId = c.getString(BuildVersionUtils.isLegacyApi ? 3 : 4);

                    try {
                        // Keeps the highest numeric contact id seen; an id that fails to parse is
                        // left out of this maximum but still added below. Example: ids 7, 3 and 12
                        // leave lastContactId at 12.
                        int contactIdNum = Integer.parseInt(contactId);
                        if(contactIdNum > lastContactId) {
                            lastContactId = contactIdNum;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every contact goes into lists 0, 1 and 2 with a third argument of 0;
                    // convertPreferences later sets 1 for ids found in the matching preference.
                    cs.addtolist(contactId, 0, 0);
                    cs.addtolist(contactId, 1, 0);
                    cs.addtolist(contactId, 2, 0);
                }

                // Saved only when the query returned a cursor; an empty cursor stores 0.
                MainAppData.getInstance().setLastContactId(lastContactId);
            }
        }
        catch(Exception e)
        {
            ErrorReporter.recordError(e);
            e.printStackTrace();
            if(c != null) {
                c.close();
            }

            // Returning false makes onHandleWork skip the conversion and the broadcast.
            ContactsImportTask.queryContacts();
            return false;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }


        return true;
    }

    private boolean convertPreferences()
    {

        ContactDbList cs = ContactDbList.getinstance(this);

        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            Log.i(logTag, "Starting Conversion...");
            for (int i = 0; i < listKeys.length; i++) {
                // A missing key reads as empty and is skipped, so that list keeps every contact at
                // 0.
                String list = sharedPref.getString(listKeys[i], "");

                if (list.length() > 0) {
                    String[] split = list.split("\\,");
                    Log.i(logTag, "List:" + i + ", number of items:" + split.length);
                    // A non-empty value can still split into no items, such as "," or ",,",
                    // because String.split drops trailing empty strings; for the first list this
                    // aborts the conversion and falls back to the import.
                    if (i == 0 && split.length == 0) {
                        ErrorReporter.logMessage("Shared Pref is empty while converting.");
                        ErrorReporter.recordError(
                                new RuntimeException("ContactsConvertService:Shared Pref is empty while converting."));
                        ContactsImportTask.queryContacts();
                        return false;
                    }

                    for (int j = 0; j < split.length; j++) {
                        // Ids are used exactly as stored, including any spaces around them.
                        cs.updateSelected(split[j], i, 1);
                    }
                }
            }
            Log.i(logTag, "Conversion finished...");
            // Set only after all lists are processed, so a failed or aborted run leaves the
            // converted flag false and a later startConversion call runs again.
            MainAppData.getInstance().setContactsCreated(true);
            MainAppData.getInstance().setContactsConverted(true);

            return true;
        }
        catch (Exception e)
        {
            ErrorReporter.recordError(e);
            e.printStackTrace();
            Log.e(logTag, "Conversion exception fallback....");
            ContactsImportTask.queryContacts();
            return false;
        }

    }

    public static void startConversion(Context context) {
        // Skips on first launch and once a conversion has already succeeded.
        if(MainAppData.getInstance().isFirstTime()  || MainAppData.getInstance().getContactsConverted())
        {
            Log.i(logTag, "ContactsConvertService: conditions not met....");
            return;
        }

        // Checks both this job's flag and the plain service's flag, so this job is not queued
        // while either one is converting.
        if(running || ContactsConvertService.running)
        {
            Log.i(logTag, "ContactsConvertService: alreadyRunning is true, abandoning....");
            return;
        }
        running = true;

        // The Intent carries no data because the job reads everything from the provider and the
        // preferences.
        JobIntentService.enqueueWork(context, ContactsConvertJobService.class, Consts.JOB_ID_CONTACTS_CONVERT_SERVICE, new Intent());
    }

    private void sendContactsLoadedBroadcast()
    {
        Log.i(logTag, "SENDING BROADCAST CONTACTS_LOADED_INTENT FROM SERVICE");
        Intent intent = new Intent(Constants.contactsLoadedAction);
        // Receivers always get sync_status 1 and index 0.
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    @Override
    public void onHandleWork(Intent intent) {
        // Runs on JobIntentService's background thread, keeping the provider query and database
        // writes off the main thread. The result of convertPreferences is ignored, so the
        // broadcast is sent even when that step falls back.
        if(loadContacts())
        {
            convertPreferences();
            sendContactsLoadedBroadcast();
        }

        // Cleared on every path, including failure, so the job can be queued again later.
        running = false;
        Log.i(logTag, "Contact Conversion Finished....");
    }
}
