/*
 * Facade over the banner, interstitial and rewarded ad managers. initAds runs AdUnitSetup.init,
 * gives each manager a listener that forwards its events to GameCallback, and starts loading; the
 * other public methods delegate to those managers. Interstitials pass two gates first: a sampling
 * probability from AppConfig, and a minimum interval from RemoteConfig measured against the
 * interstitial manager's last shown time. Each manager's unit id must be set before initAds, since
 * loading returns early on an empty id.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import codec.StringDecoder;
import com.appsflyer.AdUnitSetup;
import com.appsflyer.plugin.GameCallback;
import config.AppConfig;
import store.RemoteConfig;
import app.util.AppUtils;

import java.util.Date;

public class AdFacade {

    private static String TAG = StringDecoder.d(new byte[]{}, "");

    /**
     * Eagerly created; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final AdFacade instance = new AdFacade();

    private AdFacade() {

    }

    public static AdFacade getInstance() {
        return instance;
    }

    /**
     * AdUnitSetup.init runs before any manager loads, and the banner receives the container it is
     * later attached to.
     */
    public void initAds(Activity activity, ViewGroup container) {
        AdUnitSetup.init(activity);
        initRewardedVideo(activity);
        initInterstitial(activity);
        initBanner(activity, container);
    }

    public boolean hasRewardedVideo(String placement) {
        return RewardedAdManager.getInstance().hasRewardedVideo(placement);
    }

    public void showRewardedVideo(String placement) {
        RewardedAdManager.getInstance().showRewardedVideo(placement);
    }

    public boolean hasInterstitialAd(String placement) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(placement);
    }

    public void showInterstitialAd(String placement) {
        // The probability from AppConfig goes to AppUtils.shouldSample, and a false result skips
        // this call without showing anything.
        if (!AppUtils.shouldSample(AppConfig.getInstance().getInterstitialProbability())) {
            Log.v(TAG, StringDecoder.d(new byte[]{}, ""));
            return;
        }
        // The interval is in seconds, so it is scaled to milliseconds: with 30 the limit is 30000
        // ms, so an interstitial stamped 20000 ms ago is skipped and one stamped 31000 ms ago goes
        // ahead.
        long currentTime = new Date().getTime();
        if (currentTime - InterstitialAdManager.getInstance().getLastShownTime() < RemoteConfig.getInstance().getInterstitialInterval() * 1000.0F) {
            Log.v(TAG, StringDecoder.d(new byte[]{}, ""));
            return;
        }
        InterstitialAdManager.getInstance().showInterstitialAd(placement);
    }

    public void showBannerAd(int align) {
        BannerAdManager.getInstance().showBannerAd(align);
    }

    public void destroyBanner() {
        BannerAdManager.getInstance().destroyBanner();
    }

    /**
     * Play start, click, reward and close go to GameCallback; load results are dropped, and
     * loading starts as soon as the listener is set.
     */
    private void initRewardedVideo(Activity activity) {
        RewardedAdManager.getInstance().setListener(new AdEventListener() {
            @Override
            public void onAdDisplayed(String placement) {
                GameCallback.getInstance().onRewardedVideoAdPlayStart(placement);
            }

            @Override
            public void onAdClicked(String placement) {
                GameCallback.getInstance().onRewardedVideoAdPlayClicked(placement);
            }

            @Override
            public void onAdRewarded(String placement) {
                GameCallback.getInstance().onReward(placement);
            }

            @Override
            public void onAdHidden(String placement) {
                GameCallback.getInstance().onRewardedVideoAdClosed(placement);
                // Stamping the interstitial clock here makes the interval gate in
                // showInterstitialAd also keep an interstitial from following a rewarded video too
                // soon.
                InterstitialAdManager.getInstance().recordShownTime();
            }

            @Override
            public void onAdLoadFailed(String placement) {

            }

            @Override
            public void onAdLoaded(String placement) {

            }
        }).load(activity);
    }

    private void initInterstitial(Activity activity) {
        InterstitialAdManager.getInstance().setListener(new AdEventListener() {
            @Override
            public void onAdDisplayed(String placement) {
                GameCallback.getInstance().onInterstitialAdShow(placement);
            }

            @Override
            public void onAdLoadFailed(String placement) {

            }

            @Override
            public void onAdClicked(String placement) {
                GameCallback.getInstance().onInterstitialAdClicked(placement);
            }

            @Override
            public void onAdHidden(String placement) {
                GameCallback.getInstance().onInterstitialAdClose(placement);
            }

            @Override
            public void onAdLoaded(String placement) {

            }

            @Override
            public void onAdRewarded(String placement) {

            }
        }).load(activity);
    }

    /**
     * The banner manager is initialised rather than only loaded, so it keeps the activity and
     * container that showBannerAd needs.
     */
    private void initBanner(Activity activity, ViewGroup container) {
        BannerAdManager.getInstance().setListener(new AdEventListener() {
            @Override
            public void onAdLoadFailed(String placement) {

            }

            @Override
            public void onAdDisplayed(String placement) {
                GameCallback.getInstance().onBannerShow(placement);
            }

            @Override
            public void onAdHidden(String placement) {
                GameCallback.getInstance().onBannerClose(placement);
            }

            @Override
            public void onAdClicked(String placement) {
                GameCallback.getInstance().onBannerClicked(placement);
            }

            @Override
            public void onAdLoaded(String placement) {

            }

            @Override
            public void onAdRewarded(String placement) {

            }

        })
                .init(activity, container);
    }

}
