package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads extra contact data for one list row away from the UI thread.
 */
public class FileDataFetch extends AsyncTask<Void, Void, RecFileData> {
    private RecItemViewHolder viewHolder;
    int m_position;
    RecFileData m_ci;
    Context mCtx;
    public FileDataFetch(RecItemViewHolder holder, int position, RecFileData rci, Context ctx) {
        viewHolder = holder;
        m_position = position;
        m_ci = rci;
        mCtx = ctx;
    }

    @Override
    protected void onPostExecute(RecFileData result) {
        super.onPostExecute(result);
        // The holder may have been reused for another row while loading, so the row is filled only
        // if it still shows the same position. The loaded data and its flag are kept in m_ci
        // either way.
        if (viewHolder.position == m_position) {
            FileAdapter.fillRowData(m_ci, viewHolder, mCtx);
        }
    }

    @Override
    protected RecFileData doInBackground(Void... params) {
        m_ci = CallDataManager.getInstance().getAdditionalContactData(m_ci);
        m_ci.contactDataLoaded = true;
        return m_ci;
    }
}
