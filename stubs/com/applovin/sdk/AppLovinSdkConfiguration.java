// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// the configuration the initialisation listener gets carries nothing.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
}
