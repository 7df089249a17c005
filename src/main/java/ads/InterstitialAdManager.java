/*
 * Keeps one interstitial ad for the configured unit id, loads it, reports its events to an
 * AdEventListener and retries failed loads with exponential backoff. The placement given to
 * showInterstitialAd is stored in a static field so the callbacks can report it. Display and close
 * both stamp lastShownTime, which AdFacade reads to space interstitials apart, and closing also
 * starts loading the next ad.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import codec.StringDecoder;
import com.appsflyer.events.AppContextHolder;
import app.ads.InterstitialAdWrapper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.Date;

public class InterstitialAdManager {

    private static String TAG = StringDecoder.d(new byte[]{}, "");

    private static final InterstitialAdManager instance = new InterstitialAdManager();
    /**
     * Static and shared: the placement of the latest show call, so callbacks for that ad carry it;
     * empty before any show.
     */
    public static String placement = "";
    private long lastShownTime = 0L;
    private AdEventListener listener = null;
    private String adUnitId = "";
    private InterstitialAdWrapper interstitialAd;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return instance;
    }

    /**
     * Each call past the id checks replaces the wrapper with a new one; an empty unit id only logs
     * and returns.
     */
    public InterstitialAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.d(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return this;
        }
        interstitialAd = new InterstitialAdWrapper(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(placement);
                }
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(StringDecoder.d(new byte[]{}, ""), StringDecoder.d(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(placement);
                }
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed(placement);
                }
                recordShownTime();
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                resetRetry();
                // Reloading on close lets the next show find a ready ad.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
                if (listener != null) {
                    listener.onAdHidden(placement);
                }
                // Stamped again on close, so the interval in AdFacade counts from the close rather
                // than the display.
                recordShownTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(placement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e(StringDecoder.d(new byte[]{}, ""), StringDecoder.d(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        interstitialAd.loadAd();
        return this;
    }

    /**
     * Readiness depends only on the wrapper; the placement argument does not change the result.
     */
    public boolean hasInterstitialAd(String placement) {
        if (interstitialAd == null) {
            return false;
        }
        if (interstitialAd.isReady()) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no ad is ready; the placement is stored before showAd so the callbacks see
     * it.
     */
    public void showInterstitialAd(String placement) {
        if (hasInterstitialAd(placement)) {
            InterstitialAdManager.placement = placement;
            interstitialAd.showAd(placement);
        }
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public void recordShownTime() {
        lastShownTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    private int retryAttempt = 0;

    /**
     * Delay is 2 to the power retryAttempt seconds with the exponent capped at 9: failures wait 1,
     * 2, 4 and so on up to 512 seconds, which then repeats until a load, display or close resets
     * the count.
     */
    private void scheduleRetry() {
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }

        int delaySeconds = (int) Math.pow(2, retryAttempt);
        AppContextHolder.getHandler().postDelayed(retryRunnable, delaySeconds * 1000L);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }

    /**
     * Posted by scheduleRetry; reloads whichever wrapper is current when it runs, and does nothing
     * if none exists.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        }
    };

}
