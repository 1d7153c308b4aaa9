/*
 * Handles the outcome of a report dispatch. Failures are only logged, while a successful list is
 * passed with the stored context to CustomReportingUtils.a, and any exception it throws is printed
 * and swallowed.
 */
package app.aftercall;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

final class DispatchCallbackImpl implements ReportingClient.DispatchCallback {

    final Context context;

    DispatchCallbackImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onFail(int code, String message) {
        Logger.error(ReportingClient.TAG, "onFail: response code = " + code + ", message = " + message);
    }

    @Override
    public void onSuccess(CustomReportingList list) {
        try {
            CustomReportingUtils.a(context, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
