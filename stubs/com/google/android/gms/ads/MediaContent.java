// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry here serves. It loads no ad:
// no ad, so no media content exists.
package com.google.android.gms.ads;

public interface MediaContent {
}
