// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// a request carries no targeting.
package com.mopub.nativeads;

public final class RequestParameters {
    private RequestParameters() {
    }

    public static final class Builder {
        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
