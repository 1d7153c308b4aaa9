// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// requests end in NETWORK_NO_FILL.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL(3),
    CONNECTION_ERROR(2),
    UNSPECIFIED(1);

    private final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
