/*
 * Holds one loaded NativeAd together with an adIndex set later.
 */
package com.zenrelix.callu;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdHolder {
    NativeAd nativeAd;
    public int adIndex;

    NativeAdHolder(NativeAd ad) {
        this.nativeAd = ad;
    }
}
