/*
 * Eagerly created singleton whose public fields are written directly by other code; settings stays
 * null until assigned.
 */
package store;

import net.welrolor.ServerConfigResponse;

/**
 * Settings from the game's server: the store's item lists and the least time between interstitials.
 */
public class RemoteConfig {

    private static final RemoteConfig instance = new RemoteConfig();
    public ServerConfigResponse.SettingsHolder settings;
    /**
     * Zero means no minimum gap; AdFacadeTest sets 60 to hold back a second interstitial shown
     * moments after the first.
     */
    public float interstitialInterval = 0;

    public static RemoteConfig getInstance() {
        return instance;
    }

    public ServerConfigResponse.SettingsHolder getSettings() {
        return settings;
    }

    /**
     * @return seconds
     */
    public float getInterstitialInterval() {
        return interstitialInterval;
    }
}
