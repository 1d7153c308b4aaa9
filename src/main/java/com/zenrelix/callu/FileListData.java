/*
 * Holds two process-wide call lists: index 0 for all calls and any other index for favorites. Each
 * list has its own dirty flag and last timestamp. getInstance creates a list on first request and
 * returns the same shared object on every later call.
 */
package com.zenrelix.callu;

import java.util.ArrayList;

public class FileListData {
    private static ArrayList<FileInfo> AllCallsList;
    private static ArrayList<FileInfo> FavoritesList;

    private static long allCallsTimestamp = 0;
    private static long favoritesTimestamp = 0;

    private static boolean allCallsDirty;
    private static boolean favoritesDirty;

    /**
     * The setters ignore any index other than 0 and 1, while the getters treat every nonzero index
     * as favorites. So setdataDirty(2, true) changes nothing, yet getdataDirty(2) reads the
     * favorites flag.
     */
    public static void setdataDirty(int index, boolean value) {
        if (index == 0) {
            allCallsDirty = value;
        }
        else if (index == 1) {
            favoritesDirty = value;
        }
    }

    public static boolean getdataDirty(int index) {
        if (index == 0) {
            return allCallsDirty;
        }
        else {
            return favoritesDirty;
        }
    }

    public static void setLastTimestamp(int index, long ts) {
        if (index == 0) {
            allCallsTimestamp = ts;
        }
        else if (index == 1) {
            favoritesTimestamp = ts;
        }
    }

    public static long getLastTimestamp(int index) {
        if (index == 0) {
            return allCallsTimestamp;
        }
        else {
            return favoritesTimestamp;
        }
    }

    /**
     * Callers receive the shared list itself, so changes through one reference are visible through
     * all others.
     */
    public static ArrayList<FileInfo> getInstance(int type) {
        ArrayList<FileInfo> ret = null;
        if (type == 0) {
            if (AllCallsList == null) {
                AllCallsList = new ArrayList<>();
            }
            ret = AllCallsList;
        }
        else {
            if (FavoritesList == null) {
                FavoritesList = new ArrayList<>();
            }
            ret = FavoritesList;
        }
        return ret;
    }
}
