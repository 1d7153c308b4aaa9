/*
 * Keeps stored recordings in a directory within a user-chosen limit by deleting the oldest ones.
 * enforceLimits reads the limit from the default SharedPreferences, lists mp3 and wav files newest
 * first, and loads a FileInfo for each through CallDataManager. It then trims by count, total size
 * or age, deleting through FileOperations. The limit option is an index from 0 to 5 into one of
 * three tables; any other index makes trimming do nothing. The files list is rebuilt on each
 * enforceLimits call, and the trim methods read it by index.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileWorker {
    private String directory;
    private Context context;
    boolean useMemoryLimit = false;
    private int limitType = 1;
    private int limitOption = 0;
    private static String TAG = "CallRecorder";
    /**
     * Count, byte and day limits indexed by limitOption; for example, option 2 keeps 100 files, 50
     * MiB or 30 days.
     */
    int[] fileCountLimits = { 10, 50, 100, 200, 500, 1000 };
    long[] fileSizeLimits = {5 * 1024 * 1024, 10 * 1024 * 1024, 50 * 1024 * 1024, 100 * 1024 * 1024, 200 * 1024 * 1024, 500 * 1024 * 1024 };
    int[] fileAgeLimits = { 7, 14, 30, 60, 90, 180 };
    private ArrayList<FileInfo> files;
    FileOperations deleter;

    static {
        System.currentTimeMillis();
    }

    public FileWorker(String directory, Context context, int deletedType) {
        this.directory = directory;
        this.context = context;

        deleter = new FileOperations(context);
    }

    /**
     * Deletes each file whose start day is more than the chosen number of days ago; a file exactly
     * at the limit, such as 30 days with option 2, is kept. A startTime that is not a number
     * throws inside daysSince and ends the loop for all remaining files.
     */
    private void trimByAge(String lastRecordDate, int dataSize) {
        if (limitOption < 0 || limitOption > 5) {
            return;
        }

        try {
            int keepDayCount = fileAgeLimits[limitOption];
            for (int i = 0; i < dataSize; i++) {
                FileInfo info = files.get(i);
                if (info != null) {
                    if (daysSince(info.startTime) > keepDayCount) {
                        deleter.deleteFile(info.file);
                    } else {
                        int duration = info.durationSeconds;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Because files is ordered newest first, the indexes at or beyond the limit are the oldest.
     * Example: option 1 with 70 files keeps indexes 0 to 49 and deletes 50 to 69.
     */
    private void trimByCount(int itemCount) {
        try {
            if (limitOption < 0 || limitOption > 5) {
                return;
            }
            int keepItemCount = fileCountLimits[limitOption];
            if (itemCount <= keepItemCount) {
                return;
            }
            // Delete over the limit
            for (int i = keepItemCount; i < itemCount; i++) {
                FileInfo info = files.get(i);
                if (info != null) {
                    deleter.deleteFile(info.file);
                }
            }
            for (int i = 0; i < keepItemCount; i++) {
                FileInfo info = files.get(i);
                if (info != null) {
                    int duration = info.durationSeconds;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Walks the files newest first, adding up their sizes, and deletes every file reached once the
     * running total is over the limit, so up to one file past the limit is kept. Example with a 5
     * MiB limit and three 3 MiB files: the total goes 3, then 6, and the third file is deleted.
     */
    private void trimBySize(int totalLength, int itemCount) {
        if (limitOption < 0 || limitOption > 5) {
            return;
        }

        try {
            long keepTotalLength = fileSizeLimits[limitOption];
            // The caller caps totalLength at Integer.MAX_VALUE, which is still above the largest
            // 500 MiB limit, so the cap cannot cause trimming to be skipped.
            if (totalLength <= keepTotalLength) {
                return;
            }
            long currentLength = 0;
            for (int i = 0; i < itemCount; i++) {
                FileInfo info = files.get(i);
                if (info != null) {
                    if (currentLength > keepTotalLength) {
                        deleter.deleteFile(info.file);
                    } else {
                        currentLength += info.file.length();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Count mode defaults to option 2 (100 files); size and date modes default to option 0. A
     * limitType outside 1 to 3 leaves limitOption unchanged, and enforceLimits trims nothing.
     */
    private void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        useMemoryLimit = prefs.getBoolean("USE_MEMORY_LIMIT", false);
        limitType = prefs.getInt("MEMORY_LIMIT_TYPE", 1);
        if (limitType == 1) {
            limitOption = prefs.getInt("FILE_NUMBER_LIMIT_OPTION", 2);
        } else if (limitType == 2) {
            limitOption = prefs.getInt("FILE_SIZE_LIMIT_OPTION", 0);
        } else if (limitType == 3) {
            limitOption = prefs.getInt("FILE_DATE_LIMIT_OPTION", 0);
        }

    }

    /**
     * Counts the UTC day boundaries crossed between the epoch-millisecond string and now, not
     * whole 24-hour spans: 23:00 to 01:00 on the next UTC day counts as 1.
     */
    private long daysSince(String fileDate) {
        long tempDate = Long.parseLong(fileDate);
        long currentDate = System.currentTimeMillis();
        Date oldDate = new Date(tempDate);
        Date currDate = new Date(currentDate);

        long oldMilli = oldDate.getTime();
        long currMilli = currDate.getTime();
        long oldDays = oldMilli / (60 * 60 * 24 * 1000);
        long currDays = currMilli / (60 * 60 * 24 * 1000);
        long days = currDays - oldDays;
        return days;
    }

    public File[] listRecordings() {
        File[] fileList = null;
        try {
            File dir = new File(directory);

            // Matches by suffix only and ignores case, so names ending in MP3 or in wav without a
            // dot also count.
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    boolean rv = false;
                    String temp = name.toLowerCase();
                    if (temp.endsWith("mp3") || temp.endsWith("wav")) {
                        rv = true;
                    }
                    return rv;
                }
            };

            // listFiles returns null for a missing or unreadable directory; sorting then throws,
            // the error is logged and null is returned.
            fileList = dir.listFiles(filter);
            fileList = sortByModified(fileList);
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
        }
        return fileList;
    }

    public boolean enforceLimits() {
        loadSettings();
        if (!useMemoryLimit) {
            return false;
        }

        boolean sendResult = false;
        try {
            files = new ArrayList<FileInfo>();
            File[] fileList = listRecordings();

            if (fileList != null) {
                int totalDuration = 0;
                long totalBytes = 0;
                String lastRecordDate = "";
                for (int i = 0; i < fileList.length; i++) {

                    // Only files with a loaded FileInfo enter the list, so the trim methods count
                    // and index those files, not the raw directory listing.
                    FileInfo info = CallDataManager.getInstance().loadRecordInfo(fileList[i].getAbsolutePath(), fileList[i]);
                    if (info != null) {
                        totalDuration += info.durationSeconds;
                        totalBytes += fileList[i].length();
                        lastRecordDate = info.startTime;
                        files.add(info);
                    }
                }

                if (limitType == 1) { // Count mode
                    trimByCount(files.size());
                } else if (limitType == 2) { // Size mode
                    // The byte total is capped to fit trimBySize's int parameter.
                    trimBySize((int) Math.min(totalBytes, Integer.MAX_VALUE), files.size());
                } else if (limitType == 3) { // Date mode
                    trimByAge(lastRecordDate, files.size());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR", e);
            sendResult = false;
        }

        return sendResult;
    }

    /**
     * Sorts the array in place by last-modified time, newest first, and returns the same array.
     * Returning -1, 1 or 0 avoids the overflow that casting a difference of two longs could cause.
     */
    public File[] sortByModified(File[] files) {
        Arrays.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                try {
                    File f1 = (File) o1;
                    File f2 = (File) o2;
                    long val = 0;
                    long dmod1 = f1.lastModified();
                    long dmod2 = f2.lastModified();
                    if (dmod1 > dmod2) {
                        val = -1;
                    } else if (dmod1 < dmod2) {
                        val = 1;
                    }
                    return (int) val;
                } catch (Exception e) {
                    // on error treat both files as equal
                }
                return 0;
            }
        });

        return files;
    }
}
