/*
 * Checks two failure paths of MoPubInterstitialAd, with every callback outcome appended to errors.
 * Loading from an application context fails at once with a fixed message. Loading from an activity
 * ends in NO_FILL, which must also clear the shared interstitial-loaded flag in AdStatus, so show
 * returns false.
 */
package app.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calldorado.ad.PDq;
import com.calldorado.ad.data_models.AdProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoPubInterstitialAdTest {

    /**
     * Outcomes in arrival order: index 0 is the context error and index 1 the SDK's answer.
     */
    private final List<String> errors = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        @Override public void onAdLoaded(PDq ad) { errors.add("loaded"); }
        @Override public void onAdError(String s) { errors.add(s); }
    };
    private final AdProfileModel profile = new AdProfileModel("mopub", "unit-1", "aftercall", true, false);

    @Test
    public void needsAnActivityAndClearsTheLoadedFlagOnNoFill() throws InterruptedException {
        new MoPubInterstitialAd(RuntimeEnvironment.getApplication(), profile, callback).loadAd(RuntimeEnvironment.getApplication());
        assertEquals("Context should be of type Activity", errors.get(0));

        // Set to true first, so the later false proves the no-fill path cleared it.
        AdStatus.getInstance().setInterstitialLoaded(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoPubInterstitialAd ad = new MoPubInterstitialAd(activity, profile, callback);
        ad.loadAd(activity);
        // the SDK answers on the main thread; the load itself starts on a background dispatcher
        for (int i = 0; i < 200 && errors.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("NO_FILL", errors.get(1));
        assertFalse(AdStatus.getInstance().isInterstitialLoaded());
        assertFalse(ad.show());
    }
}
