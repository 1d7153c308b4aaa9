package com.zenrelix.callu;

import android.app.Application;
import android.content.Context;

/** The application object: every part of the app reaches its context and settings through it. */
public class CallRecorderApp extends Application {
    private static CallRecorderApp instance;

    public static CallRecorderApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
