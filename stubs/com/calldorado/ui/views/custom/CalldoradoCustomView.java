package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Calldorado caller-ID SDK's custom after-call view (the SDK is not served here).
 * The host app extends it; the SDK's after-call screen shows the view that getRootView returns and
 * calls the life-cycle hooks executeOnDestroy, executeOnPause, executeOnResume and executeOnStop.
 */
public abstract class CalldoradoCustomView extends LinearLayout {

    private final RelativeLayout relativeViewGroup;

    public CalldoradoCustomView(Context context) {
        super(context);
        relativeViewGroup = new RelativeLayout(context);
    }

    /** The group the host inflates its card into. */
    public RelativeLayout getRelativeViewGroup() {
        return relativeViewGroup;
    }

    @Override
    public abstract View getRootView();

    public abstract void executeOnDestroy();

    public abstract void executeOnPause();

    public abstract void executeOnResume();

    public abstract void executeOnStop();
}
