package com.calldorado.util;

/**
 * Stand-in for the Calldorado caller-ID SDK's completion callback (the SDK is not served here).
 */
public interface GenericCompletedListener {
    void i(Object result);
}
