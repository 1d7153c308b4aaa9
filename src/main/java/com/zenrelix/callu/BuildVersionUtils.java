/*
 * Reads the platform SDK level from the legacy string field and caches whether it is below 5 in a
 * static flag.
 */
package com.zenrelix.callu;

import android.os.Build;

public class BuildVersionUtils {
	public static boolean isLegacyApi = (BuildVersionUtils.getSdkVersion() < 5);

	
	public static int getSdkVersion() {
		int version = 0;
		
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			version = 0;
		}
		
		return version;
	}

}
