/*
 * Runs as a scheduled system job that reads the cloud-sync preferences and starts Dropbox and
 * Google Drive syncing for each service that is both linked and set to auto-sync. onStartJob hands
 * the work to a new thread and reports the job as still running. That thread calls jobFinished
 * once both sync starts have been issued, asking for no reschedule.
 */
package com.zenrelix.common;

import com.zenrelix.callu.BuildConfig;
import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenrelix.callu.ErrorReporter;


@TargetApi(21)
public class CloudStartJobService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
        if (BuildConfig.DEBUG) {
            Log.d("CloudStartJobService", "Service created");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BuildConfig.DEBUG) {
            Log.d("CloudStartJobService", "Service destroyed");
        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        if (BuildConfig.DEBUG) {
            Log.d("CloudStartJobService", "on start job: " + params.getJobId());
        }

        // onStartJob is called on the main thread, so the preference reads and sync starts run on
        // a separate thread. jobFinished must follow runCloudSync, or the scheduler keeps the job
        // open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCloudSync();
                CloudStartJobService.this.jobFinished(params, false);
            }
        }).start();

        // Returning true tells the scheduler that work continues on the thread until jobFinished
        // is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (BuildConfig.DEBUG) {
            Log.d("CloudStartJobService", "on stop job: " + params.getJobId());
        }
        // Returning false asks the scheduler not to retry the job when it is stopped early. The
        // worker thread is not interrupted here.
        return false;
    }


    private void runCloudSync()
    {
        Context context = this;

        if (context != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Missing keys read as false, so a fresh install starts no sync.
            boolean dropboxLinked = prefs.getBoolean("PREF_DROPBOX_LINKED", false);
            boolean dropboxConverted = prefs.getBoolean("DROPBOX_TOKEN_COVERTED", false);
            boolean dropboxAutoSync = prefs.getBoolean("PREF_DROPBOX_AUTO_SYNC", false);

            boolean driveLinked = prefs.getBoolean("PREF_GDRIVE_LINKED", false);
            boolean driveAutoSync = prefs.getBoolean("PREF_GDRIVE_AUTO_SYNC", false);

            // Dropbox needs all three flags, including the "DROPBOX_TOKEN_COVERTED" flag. Drive
            // needs only linked and auto-sync.
            if (dropboxLinked && dropboxConverted && dropboxAutoSync)
            {
                DropboxService.scheduleSync(context);
            }

            if (driveLinked && driveAutoSync)
            {
                GoogleDriveService.start2(context);
            }
        }
        else
        {
            NullPointerException exception = new NullPointerException("Context is null");
            ErrorReporter.recordError(exception);
        }
    }
}
