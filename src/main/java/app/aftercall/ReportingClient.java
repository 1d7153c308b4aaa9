/*
 * Uploads stored ad reports. dispatchReports saves the new report, loads the unsent ones, marks
 * them IN_DISPATCH and posts them asynchronously through a lazily built Retrofit service.
 * ReportResponseHandler later sets their final status, and DispatchCallbackImpl handles the
 * result.
 */
package app.aftercall;

import android.content.Context;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportingClient {
    static final String TAG = "nTg";

    private static ReportApi service;
    private static Retrofit retrofit;
    private static ReportingClient instance;

    private ReportingClient() {
    }

    /**
     * Double-checked locking builds the client once. The base URL comes from a system property
     * with a built-in default, and the logging interceptor keeps the context of the first caller.
     */
    private static ReportApi getService(Context context) {
        if (service == null) {
            synchronized (ReportingClient.class) {
                if (service == null) {
                     OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
                    okBuilder.addInterceptor(new LoggingInterceptor(context));
                     OkHttpClient okClient = okBuilder.build();

                     Retrofit.Builder retBuilder = new Retrofit.Builder();
                    retBuilder.baseUrl(System.getProperty("callu.adreporting.url", "https://adreporting-api.example"));
                    retBuilder.addConverterFactory(GsonConverterFactory.create());
                    retBuilder.client(okClient);
                    retrofit = retBuilder.build();
                    service = retrofit.create(ReportApi.class);
                }
            }
        }
        return service;
    }

    public static void dispatchReports(Context context, CustomAdReporting reporting) {
        try {

            CustomReportingUtils.d(context, reporting);
            CustomReportingList unsentObjectsFromDatabase = CustomReportingUtils.b(context);

            DispatchCallback callback = new DispatchCallbackImpl(context);
            // The rows are marked before sending, so they stay IN_DISPATCH while the request is in
            // flight. An exception here or earlier is printed, and nothing is sent.
            unsentObjectsFromDatabase.e(context, EventStatus.IN_DISPATCH);

            getService(context).sendReports(unsentObjectsFromDatabase)
                    .enqueue(new ReportResponseHandler(unsentObjectsFromDatabase, context, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface DispatchCallback {
        void onFail(int code, String message);

        void onSuccess(CustomReportingList report);
    }
}
