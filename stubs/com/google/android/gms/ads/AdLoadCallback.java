// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It loads no ad:
// full-screen loads end in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
