/*
 * Runs the same contact-list rebuild and preference conversion as the job-based service, but from
 * a plain started Service on a thread it creates itself. onStartCommand starts a thread that calls
 * loadContacts and then, only if that succeeds, convertPreferences and the local broadcast. The
 * thread clears the static running flag at the end. ContactsConvertJobService reads that flag so
 * it does not queue a second conversion. On failure the steps report the error and fall back to
 * ContactsImportTask.queryContacts.
 */
package com.zenrelix.callu;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactsConvertService extends Service {
    public static String logTag = "callu";
    /**
     * List numbers used with ContactDbList come from these positions: 0, 1 and 2.
     */
    final static String[] listKeys = { "all_contact_list", "contact_contact_list", "unknown_contact_list" };
    /**
     * Reset by the worker thread when it finishes; read by
     * ContactsConvertJobService.startConversion.
     */
    static boolean running;

    private boolean loadContacts()
    {
        ContactDbList cs = ContactDbList.getinstance(this);
        // Empties the stored lists so they can be rebuilt from the query below.
        cs.deleteLists();
        Cursor c = null;
        try
        {
            // The legacy table returns PERSON_ID as column 3 and the phones data URI returns
            // CONTACT_ID as column 4; the loop picks its index by the same check.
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

                // Each row is one phone number, so contacts with several numbers are added once
                // per number.
                for (int i = 0; i < count; i++) {
                    c.moveToPosition(i);
                    String contactId = c.getString(BuildVersionUtils.isLegacyApi ? 3 : 4);

                    try {
                        // Only ids that parse as int raise the maximum. For example, ids 5, 40 and
                        // 9 give 40; an id that fails to parse is skipped here but still added to
                        // the lists.
                        int contactIdNum = Integer.parseInt(contactId);
                        if(contactIdNum > lastContactId) {
                            lastContactId = contactIdNum;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Each contact starts in all three lists with 0 as the third argument, and
                    // convertPreferences later changes this to 1.
                    cs.addtolist(contactId, 0, 0);
                    cs.addtolist(contactId, 1, 0);
                    cs.addtolist(contactId, 2, 0);
                }

                // Stays 0 when the cursor has no rows.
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

            // After reporting, the import fallback runs and the caller skips the remaining steps.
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
                // Absent keys yield an empty string, and that list is left untouched.
                String list = sharedPref.getString(listKeys[i], "");

                if (list.length() > 0) {
                    String[] split = list.split("\\,");
                    Log.i(logTag, "List:" + i + ", number of items:" + split.length);
                    // Values such as "," split into an empty array, since trailing empty strings
                    // are dropped; for the first list this counts as bad data and ends the run.
                    if (i == 0 && split.length == 0) {
                        ErrorReporter.logMessage("Shared Pref is empty while converting.");
                        ErrorReporter.recordError(
                                new RuntimeException("ContactsConvertService:Shared Pref is empty while converting."));
                        ContactsImportTask.queryContacts();
                        return false;
                    }

                    for (int j = 0; j < split.length; j++) {
                        // Sets the value to 1 for this id in list i, using the id text unchanged.
                        cs.updateSelected(split[j], i, 1);
                    }
                }
            }
            Log.i(logTag, "Conversion finished...");
            // Only reached when every list finished, so an interrupted run can be retried.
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

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private void sendContactsLoadedBroadcast()
    {
        Log.i(logTag, "SENDING BROADCAST CONTACTS_LOADED_INTENT FROM SERVICE");
        Intent intent = new Intent(Constants.contactsLoadedAction);
        // Fixed extras: sync_status 1 and index 0.
        intent.putExtra("sync_status", 1);
        intent.putExtra("index", 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The work runs on this new thread because onStartCommand is called on the main thread.
        Thread myThread = new Thread(new Runnable(){

            @Override
            public void run() {
                if(loadContacts())
                {
                    convertPreferences();
                    sendContactsLoadedBroadcast();
                }

                // Cleared whether or not loading succeeded.
                running = false;

                Log.i(logTag, "Contact Conversion Finished....");

            }});
        myThread.start();


        // START_NOT_STICKY means the system does not recreate the service if it is killed before
        // finishing.
        return START_NOT_STICKY;
    }
}
