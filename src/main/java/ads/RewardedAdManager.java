/*
 * Keeps one rewarded ad for the configured unit id, loads it, relays its events including the
 * reward to an AdEventListener, and retries failed loads or displays with exponential backoff. The
 * placement of the latest show call sits in a static field for the callbacks. The display time is
 * kept until the ad closes, letting hasRewardedVideo force a reload when an ad has been open for
 * more than 45 seconds without closing.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import codec.StringDecoder;
import com.appsflyer.events.AppContextHolder;
import app.ads.RewardedAdWrapper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class RewardedAdManager {

    private static String TAG = StringDecoder.d(new byte[]{}, "");

    private static final RewardedAdManager instance = new RewardedAdManager();
    /**
     * Static and shared: the placement of the latest show call, reported by every callback; empty
     * before any show.
     */
    public static String placement = "";
    private String adUnitId = "";
    private RewardedAdWrapper rewardedAd;
    private int retryAttempt = 0;
    private long rewardedShownTime = 0L;
    private AdEventListener listener = null;

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return instance;
    }

    public RewardedAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.d(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return this;
        }
        // The wrapper comes from RewardedAdWrapper.getOrCreate and gets a new listener on each
        // call past the id checks.
        rewardedAd = RewardedAdWrapper.getOrCreate(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                if (listener != null) {
                    listener.onAdRewarded(placement);
                }
            }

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
                // Starts the window that hasRewardedVideo checks against its 45-second limit.
                rewardedShownTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdDisplayed(placement);
                }
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Clearing it marks the ad closed so hasRewardedVideo won't force a reload; the
                // listener hears of the close before the next ad starts loading.
                rewardedShownTime = 0L;
                if (listener != null) {
                    listener.onAdHidden(placement);
                }
                resetRetry();
                if (rewardedAd != null) {
                    rewardedAd.loadAd();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(placement);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.e(StringDecoder.d(new byte[]{}, ""), StringDecoder.d(new byte[]{}, "") + maxError.getAdLoadFailureInfo());
                // A failed display is treated like a failed load: a reload is scheduled after the
                // current backoff delay.
                scheduleRetry();
            }

            @Override
            public void onRewardedVideoStarted(MaxAd maxAd) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd maxAd) {

            }
        });
        rewardedAd.loadAd();
        return this;
    }

    public boolean hasRewardedVideo(String placement) {
        if (rewardedAd == null) {
            return false;
        }
        if (rewardedAd.isReady()) {
            return true;
        }
        // Reload if an ad was shown more than 45 seconds ago and never reported closing
        if (rewardedShownTime > 0 && System.currentTimeMillis() - rewardedShownTime > 45 * 1000) {
            // Clearing first limits this to one forced reload per open ad: shown at 0 and checked
            // at 50000 ms gives 50000 > 45000, so one reload, and later checks skip this branch;
            // this call still returns false.
            rewardedShownTime = 0L;
            rewardedAd.loadAd();
        }
        return false;
    }

    /**
     * Shows only when hasRewardedVideo is true, which may itself trigger a reload.
     */
    public void showRewardedVideo(String placement) {
        if (hasRewardedVideo(placement)) {
            RewardedAdManager.placement = placement;
            rewardedAd.showAd(placement);
        }
    }

    public RewardedAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /**
     * Delay is 2 to the power retryAttempt seconds with the exponent capped at 9, so delays run 1,
     * 2, 4 up to 512 seconds and stay there until a load, display or close resets the count.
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
     * Reloads the current wrapper when the delay ends; does nothing if none exists.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardedAd != null) {
                rewardedAd.loadAd();
            }
        }
    };

}
