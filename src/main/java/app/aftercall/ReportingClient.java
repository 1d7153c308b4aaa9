package app.aftercall;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

import k.x;

import n.s;
import n.x.a.a;

public class ReportingClient {
    static final String TAG = "nTg";

    private static ReportApi service;
    private static s retrofit;
    private static ReportingClient instance;

    private ReportingClient() {
    }

    /**
     * Client and service are built lazily on first use and then reused for every call.
     */
    private static ReportApi getService(Context context) {
        if (service == null) {
            synchronized (ReportingClient.class) {
                if (service == null) {
                     x.b okBuilder = new x.b();
                    okBuilder.a(new LoggingInterceptor(context));
                     x okClient = okBuilder.b();

                     s.b retBuilder = new s.b();
                    retBuilder.b("https://adreporting-api.example");
                    retBuilder.a(a.f());
                    retBuilder.f(okClient);
                    retrofit = retBuilder.d();
                    service = retrofit.b(ReportApi.class);
                }
            }
        }
        return service;
    }

    /**
     * Order matters: the new report is stored first, then every unsent row is read and marked
     * IN_DISPATCH, so a parallel call won't pick them up. Any exception is only printed.
     */
    public static void dispatchReports(Context context, CustomAdReporting reporting) {
        try {

            CustomReportingUtils.d(context, reporting);
            CustomReportingList unsentObjectsFromDatabase = CustomReportingUtils.b(context);

            DispatchCallback callback = new DispatchCallbackImpl(context);
            unsentObjectsFromDatabase.e(context, EventStatus.IN_DISPATCH);

            getService(context).sendReports(unsentObjectsFromDatabase)
                    .a(new ReportResponseHandler(unsentObjectsFromDatabase, context, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface DispatchCallback {
        void onFail(int code, String message);

        void onSuccess(CustomReportingList report);
    }
}
