/*
 * Runs MemoryManager's cleanup on an AsyncTask background thread, then reports completion to a
 * listener on the main thread.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

public class CleanupRequest extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "CleanupRequest";
	private CleanupRequestResultListener mResultListener = null;
    
	MemoryManager memoryManager;
	
    /**
     * The MemoryManager is built here, on the calling thread, and the per-type message limit is
     * passed straight through.
     */
    public CleanupRequest(Context context, String filesDir, CleanupRequestResultListener resultListener, int maxMessagesPerType) {
        this.mResultListener = resultListener;
        int MAX_MESSAGES_PER_TYPE = maxMessagesPerType;
        memoryManager = new MemoryManager(filesDir, context, MAX_MESSAGES_PER_TYPE);
    }

    @Override
    protected Void doInBackground(Void... params) {
    	memoryManager.runCleanup();
		return null;
 
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Any exception from the listener, including a null listener, is swallowed so completion
        // cannot crash. The manager is released afterwards.
        try {
        	 mResultListener.onAsyncRequestComplete(this);
        } catch (Exception e) {

        }
        memoryManager = null;
    }
    
    public interface CleanupRequestResultListener {
        public void onAsyncRequestComplete(CleanupRequest requestData);
    }
}
