/*
 * Loads the recording files of one list type into FileListData and tells the host when done.
 * startLoad packs the type and directory into a FileEntry for LoadFilesTask, whose background step
 * calls loadRecordings. loadRecordings clears the list and rebuilds it, inserting a dated header
 * item before each run of files from a new day. onPostExecute then notifies the Listener and marks
 * that type's list as not dirty.
 */
package com.zenrelix.callu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

/**
 * Retained fragment that loads recording files into FileListData lists on a background thread and
 * notifies the host activity.
 */
public class RecordingsFragment extends Fragment {

    private Listener listener;

    /**
     * The application context set by startLoad. Header strings and date formats are read through
     * it, so it must be set before a load runs.
     */
    private Context context = null;

    /**
     * A missing or empty startTime is replaced by the current time, so that file is grouped under
     * today.
     */
    private void addRecordingToList(FileInfo newFile, int type) {
        try {
            if (newFile.startTime == null || newFile.startTime.length() == 0) {
                Long timestamp = System.currentTimeMillis();
                newFile.startTime = timestamp.toString();
            }

            // A header is added when this type has none yet (last timestamp 0) or the file's day
            // differs from the last header's day, and the file's time becomes the new last
            // timestamp. Only neighbouring files are compared, so grouping follows the order
            // listRecordings returns. Example: Monday 10:00, Monday 15:00, Sunday 9:00 yields a
            // Monday header, two files, a Sunday header and one file.
            if (FileListData.getLastTimestamp(type) == 0 ||
                    !isSameDay(FileListData.getLastTimestamp(type), Long.parseLong(newFile.startTime))) {
                FileListData.setLastTimestamp(type,
                        Long.parseLong(newFile.startTime));

                FileInfo fileInfoHeader = new FileInfo();
                fileInfoHeader.enabled = true;
                String name = "";
                // The header text is "Today, " or "Yesterday, " when one applies, followed by the
                // weekday and date without a year.
                if (DateUtils.isToday(FileListData.getLastTimestamp(type))) {
                    name = context.getResources().getString(R.string.today);

                    name = name + ", ";
                } else if (isYesterday(FileListData.getLastTimestamp(type))) {
                    name = context.getResources().getString(R.string.yesterday);
                    name = name + ", ";
                }

                name = name + DateUtils.formatDateTime(context,
                        FileListData.getLastTimestamp(type),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);

                fileInfoHeader.name = name;
                FileListData.getInstance(type).add(fileInfoHeader);
            }

            FileListData.getInstance(type).add(newFile);
        } catch (Exception e) {
            // A startTime that is not a number throws in parseLong before either add, so that file
            // is left out and only logged.
            Log.e("LoadFilesTaskFragment", "checkforheader", e);
        }
    }

    /**
     * Types 0 and 1 both load through CallDataManager with the file's absolute path. Any other
     * type returns null, and loadRecordings skips the file.
     */
    private FileInfo createRecording(boolean converted, boolean favoritesConverted,
                                     FileWorker worker, int type, String filePath, File file) {
        FileInfo fileInfo = null;

        if (type == 0) {
            fileInfo = CallDataManager.getInstance().loadRecordInfo(file.getAbsolutePath(), file);
        } else if (type == 1) {
            fileInfo = CallDataManager.getInstance().loadRecordInfo(file.getAbsolutePath(), file);
        }

        return fileInfo;
    }

    /**
     * Compares the calendar year and day of year in the default time zone. Example: 23:59 on one
     * day and 00:01 the next give false.
     */
    private static boolean isSameDay(long day1, long day2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        Date date_day1 = new Date(day1);
        Date date_day2 = new Date(day2);

        calendar1.setTime(date_day1);
        calendar2.setTime(date_day2);

        if ((calendar1.get(Calendar.YEAR) == (calendar2.get(Calendar.YEAR))) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == (calendar2.get(Calendar.DAY_OF_YEAR))) {
            return true;
        }
        return false;
    }

    /**
     * Moves today back one day and compares it with day2 the same way isSameDay does.
     */
    private static boolean isYesterday(long day2) {
        Calendar calendar1 = Calendar.getInstance(); // today
        Calendar calendar2 = Calendar.getInstance(); // yesterday

        Date now = new Date(System.currentTimeMillis());
        Date date_day2 = new Date(day2);

        calendar1.setTime(now);
        calendar1.add(Calendar.DAY_OF_YEAR, -1);
        calendar2.setTime(date_day2);

        // Yesterday here means the calendar day before today, even across a year boundary.
        if ((calendar1.get(Calendar.YEAR) == (calendar2.get(Calendar.YEAR))) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == (calendar2.get(Calendar.DAY_OF_YEAR))) {
            return true;
        }
        return false;
    }

    /**
     * Clearing the list and resetting the last timestamp to 0 forces a header before the first
     * file. The converted flags are set once the loop completes, and for type 0 the load time is
     * logged.
     */
    private synchronized void loadRecordings(int type, String path) {
        long startTime = 0;
        long endTime = 0;

        try {
            FileWorker fileWorker = new FileWorker(path, context, type);

            FileListData.getInstance(type).clear();
            FileListData.setLastTimestamp(type, 0);

            boolean converted = MainAppData.getInstance().isMainListConverted();
            boolean favoritesConverted =
                    MainAppData.getInstance().isFavoritesListConverted();

            if (type == 0) {
                startTime = System.currentTimeMillis();
                Log.i("LoadFilesTaskFragment", "Load started:" + path);
            }

            File[] list = fileWorker.listRecordings();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    FileInfo newFile = createRecording(converted, favoritesConverted,
                            fileWorker, type, list[i].getName(), list[i]);

                    if (newFile != null) {
                        addRecordingToList(newFile, type);
                    }
                }
            }

            if (type == 0 && !converted) {
                MainAppData.getInstance().setMainListConverted(true);
            }

            if (type == 1 && !favoritesConverted) {
                MainAppData.getInstance().setFavoritesListConverted(true);
            }

            if (type == 0) {
                endTime = System.currentTimeMillis();
                Log.i("LoadFilesTaskFragment", "Load finished, total files:" + (list != null ? list.length : 0) +
                       ", Time:" + (endTime - startTime));
            }

        } catch (Exception e) {
            Log.e("LoadFilesTaskFragment", "loadRecordingsFromDir", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity does not implement Listener.
        listener = (Listener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The type travels in FileEntry's size field and the directory in its path field. On the
     * thread pool, loads for different types can start together, but the synchronized
     * loadRecordings runs them one at a time.
     */
    public void startLoad(int seekType, String dir) {
        context = CallRecorderApp.getInstance().getApplicationContext();

        FileEntry fileEntry = new FileEntry();
        fileEntry.size = seekType;
        fileEntry.path = dir;
        LoadFilesTask loadFilesTask = new LoadFilesTask();

        loadFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileEntry);
    }

    public interface Listener {
        void onLoadFinished(boolean success, int seekType);
    }

    private class LoadFilesTask extends AsyncTask<FileEntry, String, Boolean> {

        int type;
        String dirName;

        @Override
        protected Boolean doInBackground(FileEntry... files) {
            type = files[0].size;
            dirName = files[0].path;

            loadRecordings(type, dirName);

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The listener is null after onDetach; the list is still marked fresh.
                if (listener != null) {
                    listener.onLoadFinished(result, type);
                }
                FileListData.setdataDirty(type, false);
            } catch (Exception e) {

            }
        }

    }
}
