/*
 * Receives an ad's load, failure, display, hide, click and reward events, each tagged with a
 * placement string.
 */
package ads;

public interface AdEventListener {

    void onAdLoadFailed(String placement);

    void onAdDisplayed(String placement);

    void onAdHidden(String placement);

    void onAdClicked(String placement);

    void onAdLoaded(String placement);

    void onAdRewarded(String placement);

}
