/*
 * Lays out a RecyclerView with one card in a real activity. It then drives CardsVisibilityTracker
 * through resume, scroll, pause and finishSession. Last, it reads the time stored for the card in
 * the cdo_card_view_time preferences. The card should count from the scroll to the pause, so the
 * roughly 400 ms of sleep must be stored once, under a key built from its view type.
 */
package app.aftercall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.aftercall.card_list.KbT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsVisibilityTrackerTest {

    @Test
    public void cardSeenUntilAPauseIsCountedOnceWhenTheSessionEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView cards = new RecyclerView(activity);
        cards.setLayoutManager(new LinearLayoutManager(activity));
        cards.setAdapter(new KbT() {
            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public int getItemViewType(int position) {
                // View type 7 is what the key card_7, read at the end, is built from.
                return 7;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View card = new View(parent.getContext());
                // A fixed 100 by 100 card lies well inside the 1000 by 2000 visible rect given to
                // the tracker.
                card.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(card) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public void k(int position) {
            }
        });
        activity.setContentView(cards);
        // Idling the main looper lets the RecyclerView lay out its card before the tracker looks
        // at it.
        shadowOf(Looper.getMainLooper()).idle();

        CardsVisibilityTracker tracker = new CardsVisibilityTracker(activity, cards, null);
        tracker.setVisibleRect(new Rect(0, 0, 1000, 2000));
        tracker.resume();
        tracker.onScrolled();
        // The only time the card should be counted, between the scroll and the pause.
        Thread.sleep(400);
        tracker.pause();
        tracker.finishSession();

        long seen = activity.getSharedPreferences("cdo_card_view_time", Context.MODE_PRIVATE).getLong("card_7", 0);
        // Below 400 ms means time was lost. 700 ms or more means it was added twice or counted
        // past the pause; the margin covers scheduler delay.
        assertTrue("seen " + seen + " ms", seen >= 400 && seen < 700);
    }
}
