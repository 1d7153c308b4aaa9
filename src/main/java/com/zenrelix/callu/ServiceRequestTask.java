package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs one repository request off the main thread and reports the outcome to the callback on the
 * main thread.
 */
class ServiceRequestTask extends AsyncTask<String, Void, com.dropbox.core.v2.files.Metadata> {

    private final com.dropbox.core.v2.DbxClientV2 repository;
    private final ResultCallback callback;
    private Exception error;

    ServiceRequestTask(Context context, com.dropbox.core.v2.DbxClientV2 repository, ResultCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    protected com.dropbox.core.v2.files.Metadata doInBackground(String... strings) {
        // Expects at least two parameters. These reads are outside the try, so fewer parameters
        // throw instead of reaching onError.
        String headerApiKey = strings[0];
        String inputText = strings[1];

        try {
             return repository.files().move(headerApiKey, inputText);
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(com.dropbox.core.v2.files.Metadata result) {
        super.onPostExecute(result);

        if (callback == null) {
            return;
        }

        // A thrown exception takes priority. A null result without an exception is reported as
        // onError(null).
        if (error != null) {
            callback.onError(error);
        } else if (result == null) {
            callback.onError(null);
        } else {
            callback.onSuccess();
        }
    }

    public interface ResultCallback {
        void onSuccess();

        void onError(Exception e);
    }

}
