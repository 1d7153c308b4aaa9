package com.uraroji.garage.android.lame;

/**
 * Stand-in for the LAME library loader of the native com.uraroji.garage.android.lame encoder (no
 * served package). Its encoding is handed on to the Java encoder de.sciss:jump3r, so there is no
 * native library to load: load() only makes sure that encoder is on the class path and throws
 * UnsatisfiedLinkError, as a failed native load would, when it is not.
 */
public class Lame {

    public static void load() {
        try {
            Class.forName("de.sciss.jump3r.lowlevel.LameEncoder");
        } catch (ClassNotFoundException e) {
            throw new UnsatisfiedLinkError("MP3 encoder not available: " + e.getMessage());
        }
    }
}
