/*
 * Keeps one rewarded-ad wrapper per ad unit ID in a static map and relays the SDK's rewarded-ad
 * callbacks to optional listeners set on it. The display, click and revenue-paid callbacks are
 * also reported through AdEventReporter after the app listener runs. Load, readiness and show
 * calls pass directly to the wrapped ad.
 */
package app.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

import decoder.StringDecoder;

public class RewardedAdWrapper {

	/**
	 * Nothing in this class removes entries, so each wrapper stays in the map for as long as the
	 * class is loaded.
	 */
	private static final Map<String, RewardedAdWrapper> instances = new HashMap<>();

	private MaxRewardedAd rewardedAd;
	private MaxRewardedAdListener listener;
	private MaxAdRevenueListener revenueListener;

	/**
	 * A second call with the same ad unit ID returns the first wrapper and ignores the new
	 * activity. For example, getOrCreate("u1", a) followed by getOrCreate("u1", b) returns the
	 * wrapper built with a both times.
	 */
	public static RewardedAdWrapper getOrCreate(String adUnitId, Activity activity) {
		RewardedAdWrapper instance = instances.get(adUnitId);
		if (instance != null) {
			return instance;
		}

		RewardedAdWrapper created = new RewardedAdWrapper(adUnitId, activity);
		instances.put(adUnitId, created);
		return created;
	}

	private RewardedAdWrapper(String adUnitId, Activity activity) {
		rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);

		// The SDK listener is registered once, here in the constructor. App listeners are swapped
		// through setListener without registering again with the SDK.
		rewardedAd.setListener(new MaxRewardedAdListener() {
			@Override
			public void onRewardedVideoStarted(MaxAd ad) {
				if (listener != null) listener.onRewardedVideoStarted(ad);
			}

			@Override
			public void onRewardedVideoCompleted(MaxAd ad) {
				if (listener != null) listener.onRewardedVideoCompleted(ad);
			}

			@Override
			public void onUserRewarded(MaxAd ad, MaxReward reward) {
				if (listener != null) listener.onUserRewarded(ad, reward);
			}

			@Override
			public void onAdLoaded(MaxAd ad) {
				if (listener != null) listener.onAdLoaded(ad);
			}

			@Override
			public void onAdLoadFailed(String adUnitId, MaxError error) {
				if (listener != null) listener.onAdLoadFailed(adUnitId, error);
			}

			@Override
			public void onAdDisplayed(MaxAd ad) {
				if (listener != null) listener.onAdDisplayed(ad);
				AdEventReporter.reportEvent(
						StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""),
						ad
				);
			}

			@Override
			public void onAdHidden(MaxAd ad) {
				if (listener != null) listener.onAdHidden(ad);
			}

			@Override
			public void onAdClicked(MaxAd ad) {
				if (listener != null) listener.onAdClicked(ad);
				AdEventReporter.reportEvent(
						StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""),
						ad
				);
			}

			@Override
			public void onAdDisplayFailed(MaxAd ad, MaxError error) {
				if (listener != null) listener.onAdDisplayFailed(ad, error);
			}
		});

		rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(MaxAd ad) {
				// The app's revenue listener is called first and the report follows, so an
				// exception from that listener skips the report.
				if (revenueListener != null) {
					revenueListener.onAdRevenuePaid(ad);
				}
				AdEventReporter.reportEvent(
						StringDecoder.decode(new byte[]{}, ""),
						StringDecoder.decode(new byte[]{}, ""),
						ad
				);
			}
		});
	}

	/**
	 * A new listener takes effect at the next callback. Passing null silences forwarding, while
	 * display, click and revenue reporting continue.
	 */
	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}

	public void setRevenueListener(MaxAdRevenueListener listener) {
		this.revenueListener = listener;
	}

	public boolean isReady() {
		return rewardedAd.isReady();
	}

	public void showAd() {
		rewardedAd.showAd();
	}

	public void showAd(String placement) {
		rewardedAd.showAd(placement);
	}

	public void loadAd() {
		rewardedAd.loadAd();
	}
}
