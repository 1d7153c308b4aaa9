// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// banner callbacks; expand and collapse are never called.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
