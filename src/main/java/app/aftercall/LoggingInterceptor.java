/*
 * OkHttp interceptor that first fails when no network is connected, then, when the config check
 * getConfigs().l().O() is true, logs each request's URL and body and the response's timing,
 * headers, body and code. Because a response body can be read only once, it is read into a string
 * and the response is rebuilt around a new body.
 */
package app.aftercall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "HEc";
    private Context context;

    public LoggingInterceptor(Context context) {
        this.context = context;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if(!isNetworkAvailable()) {
            throw new NoNetworkException();
        }

        if (CalldoradoApplication.getInstance(context).getConfigs().l().O()) {
            Request request = chain.request();
            Response response = null;
            boolean sent = false;

            try {
                final long t1 = System.nanoTime();
                Logger.debug(TAG, String.format("--> Sending request %s", request.url()));

                Buffer buffer = new Buffer();
                // A request without a body makes body() null and throws here, before anything is
                // sent.
                request.body().writeTo(buffer);
                Logger.debug(TAG, "Req body " + buffer.readUtf8());

                // After this point a failure is rethrown instead of falling through, so the
                // request is never proceeded twice.
                sent = true;
                response = chain.proceed(request);
                final long t2 = System.nanoTime();
                // Dividing nanoseconds by 1e6 gives milliseconds; for example 12,500,000 ns prints
                // 12.5ms.
                Logger.debug(TAG, String.format("<-- Received response for %s in %.1fms%n%s", response.request().url(),
                        (t2 - t1) / 1e6d, response.headers()));
                final MediaType contentType = response.body().contentType();
                // string() consumes the body, so it is rebuilt from the saved string and content
                // type before returning.
                String body = response.body().string();
                Logger.debug(TAG, "Res body: " + body + ", code: " + response.code());
                response.close();
                final ResponseBody wrappedBody = ResponseBody.create(contentType, body);
                return response.newBuilder().body(wrappedBody).build();
            } catch (Exception e) {
                e.printStackTrace();
                if (sent) {
                    if (response != null) {
                        response.close();
                    }
                    if (e instanceof IOException) {
                        throw (IOException) e;
                    }
                    // intercept may throw only IOException as a checked type, so other failures
                    // are wrapped in one.
                    throw new IOException(e);
                }
            }
            // An exception before the request is sent ends here and proceeds without logging.
            return chain.proceed(chain.request().newBuilder().build());
        }
        // With logging off, the request is passed on as a rebuilt copy.
        return chain.proceed(chain.request().newBuilder().build());
    }
}
