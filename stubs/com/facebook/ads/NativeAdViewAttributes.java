// Stand-in for Meta Audience Network (com.facebook.ads), which no registry here serves. It loads no ad;
// a native template would be drawn with these settings, but none is ever drawn.
package com.facebook.ads;

import android.content.Context;

public class NativeAdViewAttributes {
    private final Context context;

    public NativeAdViewAttributes(Context context) {
        this.context = context;
    }
}
