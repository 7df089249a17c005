/*
 * A singleton that holds the interstitial show probability, 1 by default. The field is public, so
 * other code can overwrite it.
 */
package config;

public class AppConfig {

    private static final AppConfig instance = new AppConfig();
    public float interstitialProbability = 1;

    public static AppConfig getInstance() {
        return instance;
    }

    public float getInterstitialProbability() {
        return interstitialProbability;
    }
}
