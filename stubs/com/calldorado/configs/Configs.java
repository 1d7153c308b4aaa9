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
        public void setServerSettingsId(int id) { serverSettingsId = id; }
        public void setClientSettingsId(int id) { clientSettingsId = id; }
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
    }

    /** Ad settings. */
    public static class Ads {
        private int cachePolicy = 1;

        /** Ad cache policy: 0 one ad, 1 two ads, other values no limit. */
        public int K() { return cachePolicy; }
        public void setCachePolicy(int policy) { cachePolicy = policy; }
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
    public Ads j() { return ads; }
}
