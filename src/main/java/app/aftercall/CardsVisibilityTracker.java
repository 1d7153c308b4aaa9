/*
 * Measures how long each RecyclerView position stays more than 80% vertically visible inside a
 * given rectangle, and reports those totals per view type. onScrolled finds the contiguous run of
 * visible positions. When that run changes, the time since sessionStart is added to every position
 * in the old run and a new span begins. pause and finishSession close the open span the same way,
 * and finishSession then reports each total through ViewTimeReporter and resets all state. The
 * tracker starts paused, so resume must run before onScrolled does anything, and setVisibleRect
 * must be called before any card is measured.
 */
package app.aftercall;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks how long each card of a RecyclerView stays visible.
 */
public final class CardsVisibilityTracker {

    private boolean paused = true;
    private RecyclerView recyclerView;
    private Rect visibleRect;
    /**
     * -1 means no span is open. Otherwise it holds the wall-clock time in ms when the current
     * visible run began.
     */
    private long sessionStart = -1;


    private ArrayList<Integer> visibleItems = new ArrayList<>();
    private Context context;


    /**
     * Marker interface for a visibility listener.
     */
    public interface VisibilityListener {
    }

    private VisibilityListener listener;
    /**
     * Maps each position to its accumulated visible milliseconds. Entries only grow until
     * finishSession clears them.
     */
    ConcurrentHashMap<Integer, Long> viewDurations = new ConcurrentHashMap<>();

    /**
     * Constructor for the Visibility tracker
     */
    public CardsVisibilityTracker(Context context, RecyclerView _recyclerView, VisibilityListener listener) {
        this.listener = listener;
        this.context = context;
        recyclerView = _recyclerView;
    }

    /**
     * Order-insensitive comparison using equal sizes plus mutual containment, so [3,4] matches
     * [4,3].
     */
    private boolean isSameAsVisible(ArrayList<Integer> list) {
        if (list.size() != visibleItems.size()) {
            return false;
        }
        if (list.containsAll(visibleItems) && visibleItems.containsAll(list)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds now minus sessionStart to each position in the current run. For example, position 2
     * holding 1500 ms with a span opened 700 ms ago becomes 2200. Callers reset sessionStart
     * afterwards so the same span is not counted twice.
     */
    private void accumulateDuration() {
        for (int i = 0; i < visibleItems.size(); i++) {
            long extra = 0;
            if (viewDurations.containsKey(visibleItems.get(i))) {
                extra = viewDurations.get(visibleItems.get(i));
            }

            try {
                viewDurations.put(visibleItems.get(i), extra + System.currentTimeMillis() - sessionStart);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works in screen coordinates, so visibleRect must be in screen coordinates too.
     */
    private boolean isViewVisible(View cardView) {
        if(cardView == null) {
            return false;
        }
        if (!cardView.isShown()) {
            return false;
        }
        if(cardView.getHeight() == 0) {
            return false;
        }
        int[] location = new int[2];
        cardView.getLocationOnScreen( location );
        int viewTopOnScreen = location[1];
        int viewHeight = cardView.getHeight();
        int viewBottomOnScreen = viewTopOnScreen + viewHeight;

        int visibleViewHeight = 0;
        // If the card reaches past the bottom edge, its visible part runs from its top to the rect
        // bottom; otherwise it runs from the rect top to its bottom. Example: rect 100..900 and a
        // card with top 850 and height 200 give 900-850 = 50 px, which is 25%.
        if (viewBottomOnScreen >= visibleRect.bottom) {
            visibleViewHeight = visibleRect.bottom - viewTopOnScreen;
        } else {
            visibleViewHeight = viewBottomOnScreen - visibleRect.top;
        }
        // Clamped because a card inside the rect can exceed 100%. Example: top 200 and height 100
        // give 300-100 = 200 px, which is 200% before clamping. A card wholly outside the rect
        // gives a negative value.
        int viewVisibilityPercent = visibleViewHeight * 100 / cardView.getHeight();
        if(viewVisibilityPercent > 100) {
            viewVisibilityPercent = 100;
        }
        if(viewVisibilityPercent < 0) {
            viewVisibilityPercent = 0;
        }


        // The test is strictly greater than 80%, so a card exactly 80% visible counts as hidden.
        return viewVisibilityPercent > 80;
    }

    public void finishSession() {
        Logger.debug("CardsVisibilityTracker", "finishSession: ");

        try {
            if (sessionStart != -1) {
                accumulateDuration();
            }
            for (Map.Entry<Integer, Long> entry : viewDurations.entrySet()) {
                System.out.println(entry.getKey() + " = " + entry.getValue());
                Logger.debug("CardsVisibilityTracker", "finishSession: " + entry.getKey() + " = " + entry.getValue());
                try {

                    // The key is an adapter position. A view type of -1 is skipped and not
                    // reported, and any failure skips only this entry.
                    int viewType = recyclerView.getAdapter().getItemViewType(entry.getKey());
                    if (viewType != -1) {
                        ViewTimeReporter.getInstance(context).report(
                                viewType,
                                entry.getValue()
                        );

                        // The adapter is cast and told the position only when a listener was
                        // supplied. A failed cast lands in the ignored catch.
                        if (listener != null) {
                            ((com.calldorado.ui.aftercall.card_list.KbT) recyclerView.getAdapter()).k(entry.getKey());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            // Clears all state so a new session starts from zero. A failing entry is skipped and
            // the rest are still reported.
            sessionStart = -1;
            visibleItems.clear();
            viewDurations.clear();
        } catch (Exception ignored) {
        }
    }

    public void resume() {
        Logger.debug("CardsVisibilityTracker", "resume: Tracker resumed!");
        paused = false;
        // Opens a new span but keeps visibleItems, so time after resume is credited to the run
        // seen before the pause until a scroll changes it.
        sessionStart = System.currentTimeMillis();
    }

    public void setVisibleRect(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    public void pause() {
        Logger.debug("CardsVisibilityTracker", "pause: Tracker paused!");
        paused = true;
        // Adds the time up to the pause and closes the span, keeping visibleItems for resume.
        if (sessionStart != -1) {
            accumulateDuration();
            sessionStart = -1;
        }
    }


    public void onScrolled() {
        Logger.debug("CardsVisibilityTracker", "onScrolled: ");
        if (recyclerView == null || paused) {
            return;
        }
        if (sessionStart == -1) {
            sessionStart = System.currentTimeMillis();
        }
        int[] visible_range = null;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            int[] visibles = {-1, -1};
            // Scans forward to the first visible card, then extends the run while the following
            // cards stay visible. The first hidden card ends the run, so only one contiguous range
            // is tracked.
            for (int i = 0; i < recyclerView.getLayoutManager().getItemCount(); i++) {
                if (isViewVisible(recyclerView.getLayoutManager().findViewByPosition(i))) {
                    visibles[0] = i;
                    break;
                }
            }

            if (visibles[0] != -1) {
                visibles[1] = visibles[0];
                for (int i = visibles[0] + 1; i < recyclerView.getLayoutManager().getItemCount(); i++) {
                    if (!isViewVisible(recyclerView.getLayoutManager().findViewByPosition(i))) {
                        break;
                    } else {
                        visibles[1] = visibles[1] + 1;
                    }
                }
                visible_range = visibles;
            }
        }
        // If no card is visible, the current run and its span are left untouched.
        if (visible_range == null) {
            Logger.debug("CardsVisibilityTracker", "onScrolled: Visibles are null");
            return;
        }

        ArrayList<Integer> list = new ArrayList<>();
        for (int i = visible_range[0]; i <= visible_range[1]; i++) {
            list.add(i);
        }
        Logger.debug("CardsVisibilityTracker", "onScrolled: size: " + list.size());


        if (isSameAsVisible(list)) {
            Logger.debug("CardsVisibilityTracker", "onScrolled: Lists are same");
        } else {
            // Credits the old run before replacing it, so the new run starts with a fresh
            // timestamp.
            accumulateDuration();
            visibleItems = list;
            sessionStart = System.currentTimeMillis();
        }
    }
}
