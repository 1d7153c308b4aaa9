// Stand-in for the AppLovin MAX SDK (com.applovin), which no registry here serves. It loads no ad:
// the settings are only kept.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds = new ArrayList<>();
    private boolean verboseLogging;

    public List<String> getTestDeviceAdvertisingIds() {
        return testDeviceAdvertisingIds;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = new ArrayList<>(ids);
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
