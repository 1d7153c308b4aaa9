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
    private final ColorCustomization colorCustomization = new ColorCustomization();

    private CalldoradoApplication() {
    }

    public static synchronized CalldoradoApplication getInstance(Context context) {
        if (instance == null) {
            instance = new CalldoradoApplication();
        }
        return instance;
    }

    /** The SDK's configuration. */
    public Configs getConfigs() {
        return configs;
    }

    /** No consent regime (GDPR/CCPA dialog) is set up here. */
    public boolean isConsentRequired() {
        return false;
    }

    public ColorCustomization getColorCustomization() {
        return colorCustomization;
    }

    /** The colours the host gave the SDK's screens: the accent is the app's colorAccent. */
    public static class ColorCustomization {
        public int getAccentColor(Context context) {
            android.util.TypedValue value = new android.util.TypedValue();
            return context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : android.graphics.Color.BLACK;
        }
    }
}
