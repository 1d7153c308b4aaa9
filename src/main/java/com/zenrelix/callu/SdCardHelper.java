/*
 * Lists candidate storage roots and checks the saved storage choice against them. scanStorageRoots
 * puts the default storage path first. Only when external storage is allowed does it add mount
 * points from /proc/mounts whose line contains both "dirsync" and "fmask". getSelectedSdCard runs
 * that scan. When the saved index no longer fits the list, it resets the preference and the
 * storage location to the default and returns 0.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenrelix.lib.util.SharedPreferencesCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SdCardHelper {
    private static String TAG = "CallRecorder";

    public static int getSelectedSdCard() {
        Context context = CallRecorderApp.getInstance();
        ArrayList<String> mountedPoints =
               new ArrayList<String>();
        ArrayList<String> sdCardPaths = new ArrayList<String>();
        SdCardHelper.scanStorageRoots(mountedPoints, sdCardPaths);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        int selectedSdCard = sharedPref.getInt("PREF_SELECT_SD_CARD", 0);
        int totalSdCards = sdCardPaths.size();
        // For example, with only the default path found the list size is 1, so any saved index of
        // 1 or more triggers the reset.
        if(selectedSdCard >= totalSdCards) {
            Log.d(TAG, "Looks like the SD card has been removed. Selected item:" + selectedSdCard + " Total Items: " + totalSdCards);
            // Set back to internal storage
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("PREF_SELECT_SD_CARD", 0);
            SharedPreferencesCompat.apply(editor);
            String defaultBase = null;

            // From Android 10 (Q) the app-specific external directory is used. It can be null, in
            // which case the storage location is left unchanged but 0 is still returned.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                File dir = context.getExternalFilesDir(null);

                if(dir!=null) {
                    defaultBase = dir.getPath();
                }
            } else {
                defaultBase = Environment.getExternalStorageDirectory().getPath();
            }
            if (defaultBase != null) {
                MainAppData.getInstance().setStorageLocation(defaultBase, 0);
            }

            return 0;
        }

        return selectedSdCard;
    }

    public static boolean scanStorageRoots(ArrayList<String> mountedPoints,
                                           ArrayList<String> sdCardPaths) {
        // Both lists are cleared first, so callers can reuse them; mountedPoints is never filled
        // again.
        mountedPoints.clear();
        sdCardPaths.clear();
        String defaultBase = null;
        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(
                    "//proc/mounts");

            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(in));
            String strLine;

            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                File dir = CallRecorderApp.getInstance().getExternalFilesDir(null);

                if(dir!=null) {
                    defaultBase = dir.getPath();
                }
            } else {
                defaultBase = Environment.getExternalStorageDirectory().getPath();
            }
            // The default path, when known, is always entry 0, which is why index 0 means the
            // default storage.
            if(defaultBase != null)
                sdCardPaths.add(defaultBase);

            // Returns before reading any mount lines, leaving at most the default path in
            // sdCardPaths.
            if(!MainAppData.getInstance().getAllowExternalStorage()) {
                return true;
            }
            while ((strLine = br.readLine()) != null) {
                if ((strLine.toLowerCase().contains("dirsync") && strLine
                        .toLowerCase().contains("fmask"))) {
                    // A /proc/mounts line holds the device, mount point, type and options
                    // separated by whitespace, so field 1 is the mount point.
                    String[] temp = strLine.split("\\s+");
                    String path = temp[1];
                    // Skips the default path so that it is not listed twice.
                    if(!path.equals(defaultBase)) {
                        sdCardPaths.add(path);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns false; sdCardPaths may already contain the default path and some
            // mounts.
            return false;
        } finally {
            // Closes the underlying stream on every path, including the early return and the error
            // path.
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
