// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad:
// renderers are only registered, never asked to draw.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
