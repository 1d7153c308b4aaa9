/*
 * Fills in a call row's contact details off the main thread. Afterwards it rebinds the row only if
 * the view holder still shows the same position.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.os.AsyncTask;

public class FileDataFetch extends AsyncTask<Void, Void, FileInfo> {
    private MainLayoutViews viewHolder;
    int m_position;
    FileInfo m_ci;
    Context mCtx;
    CallListAdapter adapter;
    public FileDataFetch(MainLayoutViews holder, int position, FileInfo rci, Context ctx, CallListAdapter adapter) {
        this.adapter = adapter;
        viewHolder = holder;
        m_position = position;
        m_ci = rci;
        mCtx = ctx;
    }

    @Override
    protected void onPostExecute(FileInfo result) {
        super.onPostExecute(result);
        // selectedIndex is compared with the position captured at construction. A mismatch means
        // the holder now shows another row, so the row is not rebound, though m_ci was still
        // filled in and marked verified.
        if (viewHolder.selectedIndex == m_position) {
            adapter.bindCallRow(m_ci, viewHolder, mCtx);
        }
    }

    @Override
    protected FileInfo doInBackground(Void... params) {
        m_ci = CallDataManager.getInstance().fillContactInfo(m_ci);
        m_ci.verified = true;
        return m_ci;
    }
}
