// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// no ad is ever loaded, so nothing implements this.
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
