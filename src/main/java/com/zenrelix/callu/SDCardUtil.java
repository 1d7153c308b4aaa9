/*
 * Builds the list of storage roots that recordings can use. The primary external storage always
 * comes first, followed by extra cards found in /proc/mounts when the settings allow external
 * storage. checkFormissingSDCard checks the saved card index against that list and falls back to
 * the primary storage when the index is out of range.
 */
package com.zenrelix.callu;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SDCardUtil {
    private static String TAG = "CallRecorder";

    /**
     * Both lists are cleared and then filled by this call; mountPoints is only cleared here.
     * Returns false if reading the mount table fails, and the lists keep whatever was added before
     * the failure.
     */
    public static boolean getMountPointsAndOnlineSDCardDirectories(ArrayList<String> mountPoints, ArrayList<String> sdCardDirectories) {
        boolean ret = true;

        mountPoints.clear();
        sdCardDirectories.clear();

        FileInputStream fis = null;
        try {
            {
                // Scan/parse SDCard mount points
                fis = new FileInputStream("//proc/mounts");
                DataInputStream dis = new DataInputStream(fis);

                BufferedReader bufRdr = new BufferedReader(new InputStreamReader(dis));
                String mLine;
                String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
                // Added before the settings check, so index 0 is always the primary storage
                // whenever the mount table could be opened.
                sdCardDirectories.add(externalStoragePath);

                // only the primary storage unless external storage is allowed
                if ( MainAppData.getInstance().getAllowExternalStorage() == false ) {
                    // Returning here still runs the finally block, which closes the stream.
                    return true;
                }

                while ((mLine = bufRdr.readLine()) != null) {
                    boolean match = false;
                    // A mount line counts as a card only when its options contain both dirsync and
                    // fmask, checked without regard to case.
                    if (mLine.toLowerCase().contains("dirsync") && mLine.toLowerCase().contains("fmask") ) {
                        match = true;
                    }
                    if (match) {
                        String[] pathElements = mLine.split("\\s+");
                        // Fields in a mount line are separated by whitespace, and the second field
                        // is the mount point. For example, "dev /mnt/ext vfat rw,dirsync,fmask=x 0
                        // 0" yields /mnt/ext.
                        String mountPoint = pathElements[1];

                        // Skips the primary storage so it is not listed twice.
                        if ( !externalStoragePath.contentEquals(mountPoint)) {
                            sdCardDirectories.add(mountPoint);
                        }
                    }
                }
                // Close the stream
                dis.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static int checkFormissingSDCard() {
            // Check if the user sdcard was removed in the meantime
            CallRecorderApp app = CallRecorderApp.getInstance();
            ArrayList<String> mountPointsExternal = new ArrayList<String>();
            ArrayList<String> sdcardList = new ArrayList<String>();
            // The return value is ignored. If the mount table cannot be opened, sdcardList is
            // empty, its count is 0, and a stored index of 0 is already out of range.
            SDCardUtil.getMountPointsAndOnlineSDCardDirectories(mountPointsExternal, sdcardList);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app);
            int sdCard = sharedPref.getInt("PREF_SELECT_SD_CARD", 0);
            int sdCardCount =  sdcardList.size();
            // A stored index equal to or above the count means the card is gone. For example,
            // index 2 with a list of primary plus one card (size 2) resets to 0. A list that has
            // shrunk to the primary storage alone because external storage is disallowed is
            // handled the same way.
            if ( sdCard >= sdCardCount ) {
                Log.d(TAG, "Looks like the SD card has been removed. Selected item:" + sdCard + " Total Items: " + sdCardCount);
                // Looks like the selected storage was removed, select default
                SharedPreferences.Editor editor = sharedPref.edit();

                editor.putInt("PREF_SELECT_SD_CARD",0);
                SharedPreferencesCompat.apply(editor);
                String folder = Environment.getExternalStorageDirectory().getPath();
                // Points storage back at the primary directory with index 0, so the preference and
                // the storage location agree.
                MainAppData.getInstance().setStorageLocation(folder, 0);
                return 0;
            }
            else {
                return sdCard;
            }
    }

}
