/*
 * Keeps one periodic JobScheduler job, run by CloudStartJobService, in step with the cloud
 * settings on API 26 and up. shouldScheduleJob and shouldCancelJob read the same six
 * default-preference flags, and updateJob uses them to decide whether to add or remove the job.
 * scheduleJob and cancelJob both address the job by Consts.JOB_ID_CLOUD_START_SERVICE. On older
 * releases the schedule and cancel calls do nothing and both checks return false.
 */
package com.zenrelix.common;

import com.zenrelix.callu.BuildConfig;
import com.zenrelix.callu.Consts;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;


public class CloudStartJobUtil {

    /**
     * Cancels by job ID only. JobScheduler treats cancelling an ID with no pending job as a no-op,
     * so calling this twice is harmless.
     */
    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.
                    JOB_SCHEDULER_SERVICE);
            scheduler.cancel(Consts.JOB_ID_CLOUD_START_SERVICE);

            if (BuildConfig.DEBUG) {
                Log.d("CloudStartJobUtil", "Job canceled");
            }
        }

    }


    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // The period is 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
            long min = 60 * 60 * 1000;
            JobInfo myJob;

            // A job already pending under this ID is left as it is, so repeated calls neither
            // restart its period nor replace its constraints. A new job is built only when none
            // exists.
            JobInfo scheduled = scheduler.getPendingJob(Consts.JOB_ID_CLOUD_START_SERVICE);
            if (scheduled == null) {
                // The job runs only on an unmetered network, and because it is persisted it is
                // kept across device reboots.
                myJob = new JobInfo.Builder(Consts.JOB_ID_CLOUD_START_SERVICE,
                        new ComponentName(context, CloudStartJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setPeriodic(min)
                        .setPersisted(true)
                        .build();
                scheduler.schedule(myJob);
                if (BuildConfig.DEBUG) {
                    Log.d("CloudStartJobUtil", "Job scheduled");
                }
            } else {
                if (BuildConfig.DEBUG) {
                    Log.d("CloudStartJobUtil", "Job already exists");
                }
            }

        }
    }

    /**
     * With schedule true the job is only added, and only when shouldScheduleJob finds a cloud
     * target enabled. With false it is only removed, and only when shouldCancelJob finds none, so
     * one call never does the opposite of what the flag asks.
     */
    public static void updateJob(Context context, boolean schedule) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (schedule) {
                boolean shouldScheduleJob = shouldScheduleJob(context);
                if (shouldScheduleJob) {
                    scheduleJob(context);
                }
            } else {
                boolean shouldCancelJob = shouldCancelJob(context);
                if (shouldCancelJob) {
                    cancelJob(context);
                }
            }
        }
    }

    public static boolean shouldCancelJob(Context context) {
        boolean shouldCancel = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean dropboxLinked = defaultPrefs.
                    getBoolean("PREF_DROPBOX_LINKED", false);
            boolean dropboxTokenConverted = defaultPrefs.
                    getBoolean("DROPBOX_TOKEN_COVERTED", false);
            boolean dropboxAutoSync = defaultPrefs.
                    getBoolean("PREF_DROPBOX_AUTO_SYNC", false);

            boolean googleDriveLinked = defaultPrefs.
                    getBoolean("PREF_GDRIVE_LINKED", false);
            boolean googleDriveAutoSync = defaultPrefs.
                    getBoolean("PREF_GDRIVE_AUTO_SYNC", false);

            boolean auoGmailOn = defaultPrefs.
                    getBoolean("USE_AUTO_GMAIL", false);

            // Dropbox counts only when all three of its flags are true. A linked account whose
            // DROPBOX_TOKEN_COVERTED flag is false does not keep the job.
            boolean linkedDropbox = dropboxLinked &&
                    dropboxTokenConverted && dropboxAutoSync;
            boolean linkedGoogleDrive = googleDriveLinked && googleDriveAutoSync;
            boolean emailDropbox = auoGmailOn;

            // This is the exact negation of the shouldScheduleJob result. For example, with Drive
            // linked but auto sync off, Dropbox unlinked and USE_AUTO_GMAIL on, this gives false,
            // because the Gmail flag alone is enough to keep the job.
            shouldCancel = !(linkedDropbox || linkedGoogleDrive || emailDropbox);

            if (BuildConfig.DEBUG && shouldCancel) {
                Log.d("CloudStartJobUtil", "Job should be canceled");
            }
        }

        return shouldCancel;
    }

    public static boolean shouldScheduleJob(Context context) {
        boolean shouldSchedule = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            boolean dropboxLinked = defaultPrefs.
                    getBoolean("PREF_DROPBOX_LINKED", false);
            boolean dropboxTokenConverted = defaultPrefs.
                    getBoolean("DROPBOX_TOKEN_COVERTED", false);
            boolean dropboxAutoSync = defaultPrefs.
                    getBoolean("PREF_DROPBOX_AUTO_SYNC", false);

            boolean googleDriveLinked = defaultPrefs.
                    getBoolean("PREF_GDRIVE_LINKED", false);
            boolean googleDriveAutoSync = defaultPrefs.
                    getBoolean("PREF_GDRIVE_AUTO_SYNC", false);

            boolean auoGmailOn = defaultPrefs.
                    getBoolean("USE_AUTO_GMAIL", false);

            boolean linkedDropbox = dropboxLinked &&
                    dropboxTokenConverted && dropboxAutoSync;

            boolean linkedGoogleDrive = googleDriveLinked && googleDriveAutoSync;

            boolean emailDropbox = auoGmailOn;

            // True when any one target is on. For example, PREF_GDRIVE_LINKED and
            // PREF_GDRIVE_AUTO_SYNC both true is enough, whatever the Dropbox and Gmail flags
            // hold.
            shouldSchedule = linkedDropbox || linkedGoogleDrive || emailDropbox;

            if (BuildConfig.DEBUG && shouldSchedule) {
                Log.d("CloudStartJobUtil", "Job should be scheduled");
            }
        }
        return shouldSchedule;
    }



}
