// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// the renderer only keeps its view attributes.
package com.mopub.nativeads;

import com.facebook.ads.NativeAdViewAttributes;

public class FacebookTemplateRenderer implements MoPubAdRenderer {
    final NativeAdViewAttributes attributes;

    public FacebookTemplateRenderer(NativeAdViewAttributes attributes) {
        this.attributes = attributes;
    }
}
