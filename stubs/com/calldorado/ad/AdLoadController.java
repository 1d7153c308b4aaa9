package com.calldorado.ad;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad load controller (the SDK is not served here): only its log tag.
 */
public final class AdLoadController {
    public static final String TAG = "AdLoadController";

    private AdLoadController() {
    }
}
