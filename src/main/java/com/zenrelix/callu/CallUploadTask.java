/*
 * Runs FileWorker.enforceLimits on a background thread for the given folder and storage limit. The
 * listener is then called on the main thread with the finished task.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

public class CallUploadTask extends AsyncTask<Void, Void, Void> {
    FileWorker m_Helper;
    private TaskListener taskListener;

    public interface TaskListener {
        void onTaskFinished(CallUploadTask task);
    }

    public CallUploadTask(Context c, String rootFolder, TaskListener _taskListener, int storageLimit){
        taskListener = _taskListener;
        m_Helper = new FileWorker(rootFolder, c, storageLimit);
    }

    @Override
    protected Void doInBackground(Void... params) {
        m_Helper.enforceLimits();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A throwing listener is ignored, so the worker reference is still dropped below.
        try {
            taskListener.onTaskFinished(this);
        } catch (Exception e) {
        }
        m_Helper = null;
    }
}
