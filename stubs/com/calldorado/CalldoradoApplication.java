package com.calldorado;

import android.content.Context;

import com.calldorado.configs.Configs;

/**
 * Stand-in for the Calldorado caller-ID SDK's process-wide state (the SDK is not served here):
 * one instance per process holding the SDK's configuration.
 */
public class CalldoradoApplication {

    private static CalldoradoApplication instance;
    private final Configs configs = new Configs();

    private CalldoradoApplication() {
    }

    public static synchronized CalldoradoApplication O(Context context) {
        if (instance == null) {
            instance = new CalldoradoApplication();
        }
        return instance;
    }

    /** The SDK's configuration. */
    public Configs M() {
        return configs;
    }
}
