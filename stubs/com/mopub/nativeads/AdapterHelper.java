// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// with no ad to draw, the view it hands out is an empty frame.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        return convertView != null ? convertView : new FrameLayout(context);
    }
}
