package com.calldorado.ad;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad result kinds (the SDK is not served here).
 */
public final class apE {

    private apE() {
    }

    /** Why a provider holds no ad. */
    public enum nD {
        ERROR_NO_FILL,
        ERROR_GENERIC
    }
}
