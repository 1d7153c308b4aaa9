package com.zenrelix.lib.util;

import android.content.SharedPreferences;

/** Writes an editor's changes in the background where the platform can, the one apply(Editor) helper. */
public final class SharedPreferencesCompat {
    private SharedPreferencesCompat() {
    }

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
