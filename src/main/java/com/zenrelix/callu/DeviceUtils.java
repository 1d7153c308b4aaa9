/*
 * Reports whether the device matches one maker, either by its brand compared case-insensitively or
 * by an upper-cased manufacturer prefix.
 */
package com.zenrelix.callu;

import android.os.Build;

public class DeviceUtils {

    public static boolean isNokiaDevice() {
        String productName = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        manufacturer = manufacturer.toUpperCase();

        if (productName.equalsIgnoreCase("NOKIA")) {
            return true;
        } else if (manufacturer.startsWith("HMD GLOBAL")) {
            return true;
        }

        return false;
    }
}
