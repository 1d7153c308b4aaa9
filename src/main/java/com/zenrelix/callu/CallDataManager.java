/*
 * Stores per-recording metadata and notes in the default SharedPreferences and resolves phone
 * numbers to contact data. A recording's path is its key: "rec_"+path holds a serialized FileInfo
 * (written from toString, read back through the FileInfo(String) constructor) and "note_"+path
 * holds its note. loadRecordInfo rebuilds a FileInfo, and the set and rename methods each load,
 * change a field and save back. A static map keyed by the contact-name string caches lookup
 * results so repeat lookups skip the contacts query. It is created only by the first getInstance
 * call, so that call must come before any cache use.
 */
package com.zenrelix.callu;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.io.File;
import java.util.HashMap;

public class CallDataManager {
    private static CallDataManager instance = null;
    private static String TAG = "CallDataManager";

    /**
     * Maps info.contactName to a pair whose first value is copied into info.email and second into
     * info.source; once a name has an entry, fillContactInfo does not query contacts for it again.
     */
    static HashMap<String, StringPair> contactCache;

    public static CallDataManager getInstance() {
        if (instance == null) {
            instance = new CallDataManager();
            contactCache = new HashMap<String, StringPair>();
        }
        return instance;
    }

    /**
     * Only preference data moves: the record is saved under newPath, the note is copied, then both
     * old keys are removed. The note must be copied before clearRecordInfo, which deletes
     * "note_"+oldPath along with the record.
     */
    public void renameRecording(Context context, String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        FileInfo info = loadRecordInfo(oldPath, oldFile);
        // The new label is the bare file name and folder is the full new path, matching what
        // loadRecordInfo sets on each load.
        info.label = newFile.getName();
        info.folder = newPath;
        saveRecordInfo(context, info, newPath);
        String note = getNote(oldPath);
        if (note != null && note.length() > 0) {
            saveNote(newPath, note);
        }
        clearRecordInfo(oldPath);
    }

    /**
     * Looks up info.contactName as a phone number through PhoneLookup, putting DISPLAY_NAME into
     * info.email and _ID into info.source. Null or empty names return unchanged. Failures, such as
     * a null cursor, are logged and info comes back with whatever was filled so far.
     */
    public FileInfo fillContactInfo(FileInfo info) {
        try {
            if (info.contactName == null) {
                return info;
            }

            if (info.contactName.length() == 0) {
                return info;
            }

            StringPair sp = contactCache.get(info.contactName);
            if (sp != null) {
                info.email = sp.first;
                info.source = sp.second;
                return info;
            }

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(info.contactName));

            ContentResolver cr = CallRecorderApp.getAppContext().getContentResolver();
            Cursor cur = cr.query(contactUri, projection, null, null, null);

            if (cur.moveToFirst()) {
                int nameIndex = cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
                info.email = cur.getString(nameIndex);
                int idIndex = cur.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID);
                info.source = cur.getString(idIndex);
            }
            // The pair is cached even when the cursor had no row, holding info's existing email
            // and source, so a number with no contact is not queried again.
            sp = new StringPair();
            sp.first = info.email;
            sp.second = info.source;
            contactCache.put(info.contactName, sp);
            cur.close();
        } catch (Exception e) {
            Log.e(TAG, "getAdditionalData", e);
        }

        return info;
    }

    /**
     * Cache-only variant: null or empty names return info unchanged, a cache hit fills and returns
     * info, and a miss or an exception returns null.
     */
    public FileInfo fillContactInfoFromCache(FileInfo info) {
        try {
            if (info.contactName == null) {
                return info;
            }

            if (info.contactName.length() == 0) {
                return info;
            }

            StringPair sp = contactCache.get(info.contactName);
            if (sp != null) {
                info.email = sp.first;
                info.source = sp.second;
            } else
            {
                return null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return info;
    }

    /**
     * Builds the FileInfo for a path from its "rec_" entry; an absent entry passes the empty
     * string to the constructor. Returns null if that parsing throws.
     */
    public FileInfo loadRecordInfo(String fileName, File file) {
        FileInfo fileInfo = null;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext());
            String serialisedData = prefs.getString("rec_" + fileName, "");
            fileInfo = new FileInfo(serialisedData);

            // A missing, empty or "0" start time falls back to the file's modification time, and a
            // phone number may then be taken from the file name.
            if (fileInfo.startTime == null || fileInfo.startTime.length() == 0 || fileInfo.startTime.equals("0")) {
                fileInfo.startTime = "" + file.lastModified();
                String fn = file.getName();
                if (fn.startsWith("CALLU_", 0)) {
                    // For example "CALLU_a_b_p123456.mp3" splits into four fields; the last loses
                    // its final four characters to give "p123456", and each "p" becomes "+",
                    // giving "+123456". Any other field count leaves contactName as parsed.
                    String[] flds = fn.split("\\_");
                    if (flds.length == 4) {
                        String phoneFld = flds[3];
                        phoneFld = phoneFld.substring(0, phoneFld.length() - 4);
                        phoneFld = phoneFld.replace("p", "+");
                        fileInfo.contactName = phoneFld;
                    }
                }

            }
            // These four fields are overwritten on every load regardless of the stored data, so
            // folder, label and file always reflect the arguments.
            fileInfo.enabled = false;
            fileInfo.folder = fileName;
            fileInfo.label = file.getName();
            fileInfo.file = file;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileInfo;
    }

    public String getNote(String fileName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext());
        // An absent note comes back as the empty string, not null.
        String note = prefs.getString("note_" + fileName, "");

        return note;
    }

    public void clearRecordInfo(String fileName) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("rec_" + fileName);
            editor.remove("note_" + fileName);
            // Both keys are removed in one edit; apply writes asynchronously.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveNote(String fileName, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CallRecorderApp.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("note_" + fileName, value);
        // Unlike the other writers here, the note edit is handed to SharedPreferencesCompat instead of being applied
        // in this method.
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Sets the contact name on oldFileName's record (newFileName is not used as a key) and
     * replaces the cache entry for that name with (newFileName, lookupKey), which fillContactInfo
     * then copies into email and source without a query.
     */
    public void saveRecordWithContact(Context context, String
            oldFileName, String newFileName, String contactName, String lookupKey) {
        try {
            FileInfo record = loadRecordInfo(oldFileName, new File(oldFileName));
            record.contactName = contactName;
            saveRecordInfo(context, record, oldFileName);
            StringPair sp = new StringPair();
            sp.first = newFileName;
            sp.second = lookupKey;
            contactCache.put(contactName, sp);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }
    }

    /**
     * synchronized serializes concurrent saves on this instance; a null info is ignored.
     */
    public synchronized void saveRecordInfo(Context context, FileInfo info, String fileName) {
        if (info == null) {
            return;
        }

        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            String serialized = info.toString();
            editor.putString("rec_" + fileName, serialized);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setter is a load-change-save round trip on one field: endTime here, durationSeconds in
     * setRecordState, sizeKb in setRecordFlag.
     */
    public void setRecordTag(Context context, String fileName, String endTime) {
        FileInfo fileInfo = loadRecordInfo(fileName, new File(fileName));
        fileInfo.endTime = endTime;
        saveRecordInfo(context, fileInfo, fileName);
    }

    public void setRecordState(Context context, String fileName, int tag) {
        FileInfo fileInfo = loadRecordInfo(fileName, new File(fileName));
        fileInfo.durationSeconds = tag;
        saveRecordInfo(context, fileInfo, fileName);
    }

    public void setRecordFlag(Context context, String fileName, int flag) {
        if (fileName != null) {
            FileInfo fileInfo = loadRecordInfo(fileName, new File(fileName));
            fileInfo.sizeKb = flag;
            saveRecordInfo(context, fileInfo, fileName);
        } else {
            // A null path is reported to ErrorReporter instead of loaded, and nothing is saved.
            ErrorReporter.recordError(new NullPointerException("FileName is null"));
        }
    }
}
