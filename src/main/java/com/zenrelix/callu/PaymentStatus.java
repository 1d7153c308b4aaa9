/*
 * Lazily created singleton whose getStatus joins the table strings at indices 0 and 1 with an
 * underscore, fetching them on every call.
 */
package com.zenrelix.callu;

import io.michaelrocks.paranoid.Deobfuscator$callU$Release;

public class PaymentStatus {
    private static PaymentStatus instance;

    /**
     * Resolved once at class load from indices 2 and 3 of the same table.
     */
    private static final String PART1 = Deobfuscator$callU$Release.getString(2);
    private static final String PART2 = Deobfuscator$callU$Release.getString(3);

    PaymentStatus() {
    }

    public static PaymentStatus getInstance() {
        if (null == instance) {
            instance = new PaymentStatus();
        }
        return instance;
    }

    public String getStatus() {
        return getPart1() + "_" + getPart2();
    }

    private String getPart1() {
        return Deobfuscator$callU$Release.getString(0);
    }

    private String getPart2() {
        return Deobfuscator$callU$Release.getString(1);
    }
}
