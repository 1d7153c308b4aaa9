// Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It loads no ad.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
