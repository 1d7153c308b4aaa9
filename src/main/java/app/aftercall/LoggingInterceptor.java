package app.aftercall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calldorado.CalldoradoApplication;

import java.io.IOException;

import k.a0;
import k.c0;
import k.d0;
import k.u;
import k.v;

import l.c_2;

/**
 * Fails fast with NoNetworkException before any request leaves when no network is connected. Logs
 * traffic only while the flag checked below is set.
 */
public class LoggingInterceptor implements u {
    private static final String TAG = "HEc";
    private Context context;

    public LoggingInterceptor(Context context) {
        this.context = context;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public c0 intercept(u.a chain) throws IOException {
        if(!isNetworkAvailable()) {
            throw new NoNetworkException();
        }

        if (CalldoradoApplication.O(context).M().l().O()) {
            a0 request = chain.d();

            try {
                final long t1 = System.nanoTime();
                Logger.debug(TAG, String.format("--> Sending request %s", request.j()));

                c_2 buffer = new c_2();
                // Writing the body into a local buffer lets it be logged without sending it.
                request.a().l(buffer);
                Logger.debug(TAG, "Req body " + buffer.y());

                c0 response = chain.c(request);
                final long t2 = System.nanoTime();
                Logger.debug(TAG, String.format("<-- Received response for %s in %.1fms%n%s", response.u().j(),
                        (t2 - t1) / 1e6d, response.n()));
                final v contentType = response.d().k();
                // Reading the body as a string consumes it, so the response is rebuilt below with
                // a fresh body holding the same text and content type.
                String body = response.d().p();
                Logger.debug(TAG, "Res body: " + body + ", code: " + response.j());
                response.a0();
                final d0 wrappedBody = d0.m(contentType, body);
                return response.q().b(wrappedBody).c();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception during logging ends here and proceeds without logging.
            return chain.c(chain.d().h().b());
        }
        return chain.c(chain.d().h().b());
    }
}
