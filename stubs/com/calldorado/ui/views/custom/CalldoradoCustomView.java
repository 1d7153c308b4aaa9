package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Calldorado caller-ID SDK's custom after-call view (the SDK is not served here).
 * The host app extends it; the SDK's after-call screen shows the view that getRootView returns and
 * calls the life-cycle hooks: a() destroy, b() pause, c() resume, e() stop.
 */
public abstract class CalldoradoCustomView extends LinearLayout {

    private final RelativeLayout relativeViewGroup;

    public CalldoradoCustomView(Context context) {
        super(context);
        relativeViewGroup = new RelativeLayout(context);
    }

    /** The group the host inflates its card into. */
    public RelativeLayout f() {
        return relativeViewGroup;
    }

    @Override
    public abstract View getRootView();

    public abstract void a();

    public abstract void b();

    public abstract void c();

    public abstract void e();
}
