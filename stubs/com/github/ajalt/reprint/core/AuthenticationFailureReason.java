// Stand-in for Reprint's AuthenticationFailureReason (com.github.ajalt.reprint:core; not served here).
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    NO_HARDWARE
}
