package com.calldorado.ui.aftercall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calldorado.Calldorado;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

/**
 * Stand-in for the Calldorado caller-ID SDK's after-call screen (the SDK is not served here): it
 * shows the host app's after-call view (Calldorado.setAftercallCustomView) and passes on the screen's life cycle. No
 * caller lookup, no ads.
 */
public class CallerIdActivity extends Activity {

    private CalldoradoCustomView customView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        customView = Calldorado.getAftercallCustomView();
        if (customView != null) {
            View card = customView.getRootView();
            if (card != null) {
                if (card.getParent() instanceof ViewGroup) {
                    ((ViewGroup) card.getParent()).removeView(card);
                }
                container.addView(card);
            }
        }
        setContentView(container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (customView != null) customView.executeOnResume();
    }

    @Override
    protected void onPause() {
        if (customView != null) customView.executeOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (customView != null) customView.executeOnStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (customView != null) customView.executeOnDestroy();
        super.onDestroy();
    }
}
