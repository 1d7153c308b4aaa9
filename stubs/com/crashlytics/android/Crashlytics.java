package com.crashlytics.android;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/** Stand-in for Fabric's Crashlytics (no crash-reporting service here): hands reports to the Firebase stand-in. */
public class Crashlytics {
    public static void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
