/*
 * Sends one ad report while no network is active. It checks that the failed dispatch moves the
 * report's status from IN_DISPATCH back to AVAILABLE. The report must also stay in the stored
 * reporting list, so a later dispatch can send it.
 */
package app.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.calldorado.network.db.CustomReportingList;
import com.calldorado.network.db.CustomReportingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReportingClientTest {

    @Test
    public void failedDispatchLeavesReportsForTheNextOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the send fail before any request is made.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);

        CustomAdReporting report = new CustomAdReporting("clid", "1.0", "2.0",
                new AdResponse("dfp", "ad_requested", null, null, "aftercall", 1), 242, "app");
        ReportingClient.dispatchReports(context, report);

        // The send fails on the client's thread before any request leaves.
        long until = System.currentTimeMillis() + 5000;
        // Waits at most 5 s for the client thread to leave IN_DISPATCH; on timeout the status
        // assertion below fails.
        while (report.getEventStatus() == EventStatus.IN_DISPATCH && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(EventStatus.AVAILABLE, report.getEventStatus());
        CustomReportingList unsent = CustomReportingUtils.b(context);
        // Finding the report in the returned list shows the failure kept it for the next dispatch.
        assertTrue(unsent.contains(report));
    }
}
