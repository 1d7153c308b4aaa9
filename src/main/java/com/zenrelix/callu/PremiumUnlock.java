/*
 * Lazily creates one shared instance that keeps the first context passed in; later contexts are
 * ignored, and unlock has an empty body.
 */
package com.zenrelix.callu;

import android.content.Context;

public class PremiumUnlock {
	private static PremiumUnlock p = null;
    Context m_ctx = null;
	
	PremiumUnlock(Context c) {
        m_ctx = c;
	}
	
	public static PremiumUnlock getInstance(Context ctx) {
        if (p == null) {
            p = new PremiumUnlock(ctx);
        }

        return p;
    }

    public void unlock() {
    }
}
