// Stand-in for the decoder class that the paranoid string-obfuscation Gradle plugin generates at
// build time (io.michaelrocks.paranoid). Nothing here hides strings, so there is nothing to decode:
// every id answers an empty string, never the hidden text.
package io.michaelrocks.paranoid;

public class Deobfuscator$callU$Release {
    public static String getString(long id) {
        return "";
    }
}
