// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// loads end in NO_FILL.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_FAILURE,
    INTERNAL_ERROR
}
