/*
 * Deletes one Dropbox path on a background thread with the given client and reports the outcome to
 * an optional Callback on the main thread.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

class RequestTask extends AsyncTask<String, Void, com.dropbox.core.v2.files.Metadata> {
    private final com.dropbox.core.v2.DbxClientV2 request;
    private final Callback callback;

    private Exception error;

    RequestTask(Context context, com.dropbox.core.v2.DbxClientV2 request, Callback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected com.dropbox.core.v2.files.Metadata doInBackground(String... uris) {
        // Only the first argument is used, as the path to delete.
        String apiUrl = uris[0];

        try {
            return request.files().delete(apiUrl);
        } catch (Exception e) {
            this.error = e;
            e.printStackTrace();

            return null;
        }
    }

    @Override
    protected void onPostExecute(com.dropbox.core.v2.files.Metadata response) {
        super.onPostExecute(response);

        if (this.callback == null) {
            return;
        }

        // An exception leads to onError with that exception, a null result without an exception
        // leads to onError(null), and anything else leads to onSuccess. With no callback, the
        // result is dropped.
        if (this.error != null) {
            this.callback.onError(error);
        } else if (response == null) {
            this.callback.onError(null);
        } else {
            this.callback.onSuccess();
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(Exception ex);
    }
}
