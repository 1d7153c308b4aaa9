/*
 * Loads the native library named callu on first use and wraps its JNI methods. startCapture and
 * stopCapture both call a, passing 1000 or 0 as the third argument.
 */
package com.zenrelix.callu;

import android.content.Context;
import android.media.AudioRecord;

public class Native {

    static 
    { 
        try {  
            // A load failure is reported instead of thrown, so later native calls raise
            // UnsatisfiedLinkError, which release catches.
            System.loadLibrary("callu");  
        }  
        catch (UnsatisfiedLinkError e) {  
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }

    }

	private native static int a(Context ctx, AudioRecord audioRec,
			int active);

	public static int startCapture(Context ctx, AudioRecord audioRec) {
		return a(ctx, audioRec, 1000);
	}

	public native static Object d(Context ctx, int samplerate,
			int channels, int vmin, int vmax, int debug, int profile);

	public static int stopCapture(Context ctx, AudioRecord audioRec) {
		return a(ctx, audioRec, 0);
	}
	
	private native static void b();
	
	public static void release() {
		try {  
			b();
        }  
        catch (UnsatisfiedLinkError e) {  
            e.printStackTrace();
            ErrorReporter.recordError(e);
        }  
	}



}
