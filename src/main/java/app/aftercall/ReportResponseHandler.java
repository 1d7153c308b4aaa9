/*
 * Settles the outcome of one report upload. A successful HTTP response marks the list DISPATCHED
 * and calls onSuccess. A non-2xx response or a network failure marks it AVAILABLE again and calls
 * onFail. Either way the status changes before the callback runs, and the callback may be null.
 */
package app.aftercall;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

final class ReportResponseHandler implements Callback<JSONObject> {
    final CustomReportingList list;
    final Context context;
    final ReportingClient.DispatchCallback callback;

    ReportResponseHandler(CustomReportingList jsonList, Context context,  ReportingClient.DispatchCallback callback) {
        this.list = jsonList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        list.e(context, EventStatus.AVAILABLE);
        if (callback != null) {
            // Code 0 marks a transport failure, since there is no HTTP status.
            callback.onFail(0, "Failed to reach servers");
        }
        Logger.error(ReportingClient.TAG, "onFailure: " + t.toString());
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            list.e(context, EventStatus.DISPATCHED);
            if (callback != null) {
                callback.onSuccess(list);
            }
        } else {
            list.e(context, EventStatus.AVAILABLE);
             if (callback != null) {
                callback.onFail(response.code(), response.message());
             }
        }
    }
}
