package com.calldorado.ad.data_models;

import android.content.Context;

/**
 * Stand-in for the Calldorado caller-ID SDK's ad profile (the SDK is not served here): one ad network slot with its
 * profile name, ad unit id, zone, fill switch and test mode. The short names are the same values
 * under the names other SDK code calls.
 */
public class AdProfileModel {

    private final String profileName;
    private final String adUnitId;
    private final String zone;
    private final boolean fillEnabled;
    private final boolean testMode;

    public AdProfileModel(String profileName, String adUnitId, String zone, boolean fillEnabled, boolean testMode) {
        this.profileName = profileName;
        this.adUnitId = adUnitId;
        this.zone = zone;
        this.fillEnabled = fillEnabled;
        this.testMode = testMode;
    }

    public String getProfileName() { return profileName; }
    public String getAdUnitId() { return adUnitId; }
    public String getZone() { return zone; }
    public boolean isFillEnabled() { return fillEnabled; }
    public boolean isTestMode(Context context) { return testMode; }

    /** Profile name. */
    public String O() { return profileName; }
    /** Ad unit id. */
    public String v() { return adUnitId; }
    /** Zone. */
    public String n() { return zone; }
    /** Fill switch. */
    public boolean x() { return fillEnabled; }
    /** Test mode. */
    public boolean t(Context context) { return testMode; }
}
