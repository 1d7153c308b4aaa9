// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// no request ever fills, so nothing creates this.
package com.mopub.nativeads;

import android.view.View;

public final class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private MoPubNativeEventListener eventListener;
    private boolean destroyed;

    private NativeAd() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
    }
}
