package com.zenrelix.callu;

/** The build's flags: the one debug flag that every part of the app reads. */
public final class BuildConfig {
    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
