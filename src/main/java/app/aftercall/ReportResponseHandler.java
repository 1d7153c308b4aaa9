package app.aftercall;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;

import n.b;
import n.d_2;
import n.r;

import org.json.JSONObject;

/**
 * Every outcome moves the rows out of IN_DISPATCH, so a failed send leaves them eligible for the
 * next dispatch.
 */
final class ReportResponseHandler implements d_2<JSONObject> {
    final CustomReportingList list;
    final Context context;
    final ReportingClient.DispatchCallback callback;

    ReportResponseHandler(CustomReportingList jsonList, Context context,  ReportingClient.DispatchCallback callback) {
        this.list = jsonList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(b<JSONObject> call, Throwable t) {
        list.e(context, EventStatus.AVAILABLE);
        if (callback != null) {
            callback.onFail(0, "Failed to reach servers");
        }
        Logger.error(ReportingClient.TAG, "onFailure: " + t.toString());
    }

    @Override
    public void onResponse(b<JSONObject> call, r<JSONObject> response) {
        if (response.d()) {
            list.e(context, EventStatus.DISPATCHED);
            if (callback != null) {
                callback.onSuccess(list);
            }
        } else {
            list.e(context, EventStatus.AVAILABLE);
             if (callback != null) {
                // Passes the response's HTTP code and message to the callback.
                callback.onFail(response.b(), response.e());
             }
        }
    }
}
