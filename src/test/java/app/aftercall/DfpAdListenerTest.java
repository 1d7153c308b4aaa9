/*
 * Feeds DfpAdListener two Google Mobile Ads load failures and records, through the overridden XSx,
 * which error kind it passes to its provider. The no-fill code must map to ERROR_NO_FILL and the
 * network code 2 to ERROR_GENERIC. They must arrive in the same order as the failures.
 */
package app.aftercall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calldorado.ad.PDq;
import com.calldorado.ad.apE;
import com.calldorado.ad.data_models.AdProfileModel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfpAdListenerTest {

    @Test
    public void googleNoFillMarksTheProviderNoFillAndOtherErrorsGeneric() {
        Context context = RuntimeEnvironment.getApplication();
        List<apE.nD> marks = new ArrayList<>();
        // The provider stub returns false from nD and, instead of acting on a kind given to XSx,
        // appends it to marks.
        PDq provider = new PDq(context, new AdProfileModel("dfp", "unit-1", "aftercall", true, false)) {
            @Override
            public boolean nD() {
                return false;
            }

            @Override
            public void XSx(apE.nD kind) {
                marks.add(kind);
            }
        };
        DfpAdListener listener = new DfpAdListener(context, provider);

        listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill", "com.google.android.gms.ads"));
        // 2: Google's network error
        listener.onAdFailedToLoad(new LoadAdError(2, "Network error", "com.google.android.gms.ads"));

        // The list order matches the two onAdFailedToLoad calls, so each mapping is checked
        // against its own error.
        assertEquals(Arrays.asList(apE.nD.ERROR_NO_FILL, apE.nD.ERROR_GENERIC), marks);
    }
}
