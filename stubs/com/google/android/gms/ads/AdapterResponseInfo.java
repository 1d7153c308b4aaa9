// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It loads no ad:
// no mediation adapter ever runs, so nothing creates this.
package com.google.android.gms.ads;

public final class AdapterResponseInfo {
    private AdapterResponseInfo() {
    }

    public String getAdapterClassName() {
        return null;
    }

    public AdError getAdError() {
        return null;
    }
}
