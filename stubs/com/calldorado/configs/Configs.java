package com.calldorado.configs;

import com.calldorado.ui.settings.data_models.Setting;

/**
 * Stand-in for the Calldorado caller-ID SDK's configuration (the SDK is not served here): the
 * parts the host's SDK code reads, held in memory. Nothing is fetched from a server, so server and
 * client hold the same values until something sets them.
 */
public class Configs {

    /** Ids of the settings versions. */
    public static class Ids {
        private int serverSettingsId;
        private int clientSettingsId;

        /** Server settings id. */
        public int a2() { return serverSettingsId; }
        /** Client settings id. */
        public int j0() { return clientSettingsId; }
    }

    /** Settings as the user left them on this device. */
    public static class Client {
        private Setting setting = new Setting(true, true, true, true, true, true, true, true, true, true);

        public Setting r() { return setting; }
        public void setSetting(Setting s) { setting = s; }
    }

    /** Settings as the server sent them. */
    public static class Server {
        private Setting setting = new Setting(true, true, true, true, true, true, true, true, true, true);

        public Setting f() { return setting; }
        public void setSetting(Setting s) { setting = s; }
    }

    /** Debug switches. */
    public static class Debug {
        /** Network traffic logging: off. */
        public boolean O() { return false; }
        /** SDK debug mode (test ads, verbose logging): off. */
        public boolean isDebugMode() { return false; }
    }

    /** Ad settings. */
    public static class Ads {
        private int cachePolicy = 1;

        /** Ad cache policy: 0 one ad, 1 two ads, other values no limit. */
        public int K() { return cachePolicy; }

        private boolean eventLogging;
        private String lastNetworkName;

        /** Ad event logging (AdEvents sent with the custom ad report): off until set. */
        public boolean isAdEventLoggingEnabled() { return eventLogging; }
        /** Request stats are sent with the same switch as ad events. */
        public boolean isRequestStatsEnabled() { return eventLogging; }
        /** No consent is held here, so no personalised ads. */
        public boolean isPersonalizedAdsAllowed() { return false; }
        /** No test device is set up. */
        public String getTestDeviceId() { return ""; }
        /** Keeps the name of the network that filled the last ad. */
        public void o(String networkName) { lastNetworkName = networkName; }
    }

    /** Consent: none was given. */
    public static class Consent {
        public boolean hasConsent() { return false; }
    }

    /** Privacy: sale of data is not allowed. */
    public static class Privacy {
        public boolean isSaleAllowed() { return false; }
    }

    /** Network: Volley debug logging off. */
    public static class Network {
        public boolean isVolleyDebugEnabled() { return false; }
    }

    private final Ids ids = new Ids();
    private final Client client = new Client();
    private final Server server = new Server();
    private final Debug debug = new Debug();
    private final Ads ads = new Ads();

    public Ids d() { return ids; }
    public Client g() { return client; }
    public Server i() { return server; }
    public Debug l() { return debug; }
    public Ads getAdConfig() { return ads; }
    public Debug getDebugConfig() { return debug; }
    public Consent getConsentConfig() { return new Consent(); }
    public Privacy getPrivacyConfig() { return new Privacy(); }
    public Network getNetworkConfig() { return new Network(); }
}
