package app.aftercall;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

/**
 * Initialises the MoPub SDK with an ad unit id and then runs callback: at once when the SDK is
 * already initialised, otherwise when initialisation has finished.
 */
public final class MoPubInitializer {

    private MoPubInitializer() {
    }

    public static void initSdk(Context context, String adUnitId, final Runnable callback) {
        if (MoPub.isSdkInitialized()) {
            callback.run();
            return;
        }
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(adUnitId).build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                callback.run();
            }
        });
    }
}
