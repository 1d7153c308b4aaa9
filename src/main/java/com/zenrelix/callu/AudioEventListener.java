/*
 * Callback contract for sample buffers, per-frame format details, and start and stop
 * notifications.
 */
package com.zenrelix.callu;

public interface AudioEventListener {
	
	void onBuffer(short[] buffer, int size);
	
	void onFrame(short channelCount, short format, int sampleRate,
				short audioSrc, int offset, int count, String resetStamp);
	
	void onStopped();
	
	void onStarted();
}
