// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It loads no ad:
// it never has a response, so nothing creates this; callers only read it where it is not null.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public final class ResponseInfo {
    private ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.emptyList();
    }
}
