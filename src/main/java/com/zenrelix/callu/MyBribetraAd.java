/*
 * Holds one NativeAd from the bribetra SDK plus a public index slot set by callers.
 */
package com.zenrelix.callu;

import com.bribetra.sdk.NativeAd;

public class MyBribetraAd {
    public NativeAd nativeAd = null;     // the default

    public int index;

    public static final String TAG = "GoogleNativeAd";

    public MyBribetraAd(NativeAd ad) {
        nativeAd = ad;
    }

}
