// Stand-in for Reprint's Reprint (com.github.ajalt.reprint:core, fingerprint auth; not served here).
// This host has no fingerprint hardware: nothing is present or registered, and authenticate
// reports a fatal NO_HARDWARE failure.
package com.github.ajalt.reprint.core;

public class Reprint {

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                "Fingerprint hardware not available", 0, 0);
    }

    public static void cancelAuthentication() {
    }
}
