package app.aftercall;

/**
 * Shared ad state: whether an interstitial is loaded and can be shown.
 */
public final class AdStatus {

    private static final AdStatus INSTANCE = new AdStatus();

    private volatile boolean interstitialLoaded;

    private AdStatus() {
    }

    public static AdStatus getInstance() {
        return INSTANCE;
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void setInterstitialLoaded(boolean interstitialLoaded) {
        this.interstitialLoaded = interstitialLoaded;
    }
}
