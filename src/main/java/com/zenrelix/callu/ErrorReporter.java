/*
 * Static wrappers over the Crashlytics singleton fetched at class load: logMessage adds a log
 * line, and recordError reports a non-fatal throwable.
 */
package com.zenrelix.callu;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ErrorReporter {
	private static FirebaseCrashlytics crashlytics =  FirebaseCrashlytics.getInstance();

	public static void logMessage(String message) {
		crashlytics.log(message);
	}

	public static void recordError(Throwable e)
	{
		crashlytics.recordException(e);

	}
}
