/*
 * Holds two strings as a mutable pair with package-private fields and no behavior.
 */
package com.zenrelix.callu;

public class StringPair {
    String first;
    String second;
}
