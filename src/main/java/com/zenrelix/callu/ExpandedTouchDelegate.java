/*
 * Forwards touch events to one of several child TouchDelegates. A down event is offered to each
 * registered delegate in order, and the first that accepts it becomes active; later move, up and
 * cancel events go only to that one, and up or cancel also clear it.
 */
package com.zenrelix.callu;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {
    private static final Rect EMPTY_RECT = new Rect();

    private final ArrayList<TouchDelegate> delegates = new ArrayList<>();
    private boolean enabled;
    private TouchDelegate activeDelegate;

    public ExpandedTouchDelegate(View view) {
        // The empty rect means the base class's own bounds never match; all handling happens in
        // onTouchEvent.
        super(EMPTY_RECT, view);
    }

    public void addDelegate(TouchDelegate touchDelegate) {
        delegates.add(touchDelegate);
    }

    public void clearDelegates() {
        delegates.clear();
        // The active delegate is cleared too, so later events of a gesture already in progress
        // reach no delegate.
        activeDelegate = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // While disabled, nothing is consumed and activeDelegate is left as it is.
            return false;
        }

        TouchDelegate delegate = null;
        int action = event.getAction();
        // getAction is compared unmasked, so multi-pointer actions fall through with no delegate
        // and return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < delegates.size(); i++) {
                    TouchDelegate d = delegates.get(i);
                    if (d.onTouchEvent(event)) {
                        activeDelegate = d;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                delegate = activeDelegate;
                break;
            case MotionEvent.ACTION_UP:
                delegate = activeDelegate;
                activeDelegate = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                delegate = activeDelegate;
                activeDelegate = null;
                break;
        }
        return delegate != null && delegate.onTouchEvent(event);
    }
}
