/*
 * Callback contract with two no-argument notifications: onFinished and onCancelled.
 */
package com.zenrelix.callu;

public interface LifecycleListener {
	void onFinished();
	void onCancelled();
}
