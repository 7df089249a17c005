/*
 * Owns one banner view: it builds and loads a BannerAdWrapper for the configured unit id, relays
 * its events to an AdEventListener with an empty placement, and attaches the view at the bottom of
 * the screen on request. init must run first, since it stores the activity and container and
 * computes the size showBannerAd uses. A failed load is remembered, and the next show request
 * discards that banner and loads a fresh one instead of attaching it.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import codec.StringDecoder;
import wrapper.BannerAdWrapper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class BannerAdManager {

    private static String TAG = StringDecoder.d(new byte[]{}, "");

    private static final BannerAdManager instance = new BannerAdManager();
    private Activity  activity  = null;
    private ViewGroup container = null;
    private AdEventListener listener = null;
    private String adUnitId = "";
    /**
     * Static, unlike the other fields; loadAd builds a wrapper only while this is null, so
     * destroyBanner must clear it before a new one can be made.
     */
    private static BannerAdWrapper bannerAd;
    /**
     * Set by a load failure and cleared each time loadAd gets past its id checks.
     */
    private boolean loadFailed = false;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return instance;
    }

    /**
     * loadAd runs before the size fields are set, which works because only showBannerAd reads
     * them.
     */
    public void init(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        loadAd();
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // Keeps a 6.4 width-to-height ratio: a 1080-pixel-wide screen gives 1080 / 6.4 = 168.75,
        // truncated to 168.
        height = (int) (width / 6.4f);
    }

    private void loadAd() {
        // An empty id, the default until setAdUnitId is called, stops loading with only a log
        // line.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.d(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.d(new byte[]{}, ""));
            return;
        }
        // Cleared before the null check, so a call that keeps the existing wrapper still forgets
        // an earlier failure.
        loadFailed = false;
        if (bannerAd != null) {
            return;
        }
        bannerAd = new BannerAdWrapper(adUnitId, activity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loadFailed = true;
                Log.e(StringDecoder.d(new byte[]{}, ""), StringDecoder.d(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed("");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed("");
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) {
                    listener.onAdHidden("");
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked("");
                }
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

        });
        bannerAd.loadAd();
    }

    private boolean isAvailable() {
        return activity != null;
    }

    private int width, height;

    public void showBannerAd(int align) {
        if (loadFailed) {
            destroyBanner();
            return;
        }
        // Nothing to show before init has stored an activity or while no wrapper exists.
        if (bannerAd == null || !isAvailable()) {
            return;
        }
        // A view with a parent is already attached; Android throws when a view with a parent is
        // added again, so a repeat call returns here.
        if (bannerAd.getView().getParent() != null) {
            return;
        }
        // A FrameLayout gets bottom gravity, a RelativeLayout aligns to its parent's bottom, and
        // any other container, or none, puts the banner at the bottom centre of the activity's
        // content view.
        if (container != null) {
            if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                container.addView(bannerAd.getView(), params);
            } else if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                container.addView(bannerAd.getView(), params);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.bottomMargin = 0;
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                activity.addContentView(bannerAd.getView(), params);
            }
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.bottomMargin = 0;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            activity.addContentView(bannerAd.getView(), params);
        }
        // Refresh starts only after the view is attached.
        bannerAd.startAutoRefresh();
    }

    /**
     * Recycling and nulling the wrapper lets loadAd create a new one, so after init a replacement
     * starts loading at once; before init nothing is reloaded.
     */
    public void destroyBanner() {
        if (bannerAd != null) {
            bannerAd.recycle();
            bannerAd = null;
        }
        if (isAvailable()) {
            loadAd();
        }
    }

    public BannerAdManager setListener(AdEventListener listener) {
        this.listener = listener;
        return this;
    }

    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
