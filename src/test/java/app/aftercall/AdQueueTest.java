/*
 * Checks AdQueue with three stub providers. A no-fill result is held only until a third ad
 * arrives. consume hands out the result named best before the one named worse. A second consume
 * right after returns the same object and marks the queue as reused.
 */
package app.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calldorado.ad.AdResultSet;
import com.calldorado.ad.PDq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {

    /**
     * Builds a provider stub whose nD override returns the given flag and whose other override
     * does nothing.
     */
    private static PDq provider(final boolean loaded) {
        return new PDq() {
            @Override public boolean nD() { return loaded; }
            @Override public void gKg() { }
        };
    }

    @Test
    public void fullQueueSwapsNoFillAndHandsOutBestPriorityFirst() {
        Context context = RuntimeEnvironment.getApplication();
        AdQueue queue = new AdQueue();
        AdResultSet worse = new AdResultSet(provider(true), true, true, 2, "worse", 60000);
        // Built on a provider that returns false and with the first flag false, which is the case
        // containsNoFill reports just below.
        AdResultSet noFill = new AdResultSet(provider(false), false, true, 1, "nofill", 60000);
        AdResultSet best = new AdResultSet(provider(true), true, true, 0, "best", 60000);

        queue.addAd(context, worse);
        queue.addAd(context, noFill);
        assertTrue(queue.containsNoFill());

        // A third add to a queue of two drops the no-fill entry, so the size stays 2.
        queue.addAd(context, best);
        assertEquals(2, queue.size());
        assertTrue(!queue.contains(noFill));

        assertSame(best, queue.consume(context));
        // Asked again within 10 s, the same ad is handed out once more.
        assertSame(best, queue.consume(context));
        assertTrue(queue.isReusedAd());
        // Only the one named worse is left after best was handed out twice.
        assertEquals(1, queue.size());
    }
}
