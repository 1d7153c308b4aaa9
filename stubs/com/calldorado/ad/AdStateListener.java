package com.calldorado.ad;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad state listener (the SDK is not served here): only its log tag.
 */
public final class AdStateListener {
    public static final String TAG = "AdStateListener";

    private AdStateListener() {
    }
}
