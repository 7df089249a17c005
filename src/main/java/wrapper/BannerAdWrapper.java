/*
 * Wraps one MaxAdView. It forwards each ad event to an optional outer listener and reports
 * impressions, clicks and paid revenue as banner events through AdEventReporter. The inner
 * listener is set once in the constructor, so setListener can be called or changed at any time.
 * Events that arrive while no outer listener is set are still reported but not forwarded. Callers
 * load the ad, add getView to a layout, start auto refresh, and call recycle when done.
 */
package wrapper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import app.ads.AdEventReporter;
import app.ads.AdEventType;

public class BannerAdWrapper {

    private final MaxAdView adView;
    /**
     * Optional and read on every event; when it is null, forwarding is simply skipped.
     */
    private MaxAdViewAdListener listener;

    public BannerAdWrapper(String adUnitId, Activity activity) {
        adView = new MaxAdView(adUnitId, activity);
        adView.setListener(new MaxAdViewAdListener() {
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
                // Reporting runs after forwarding and whether or not a listener is set.
                AdEventReporter.reportEvent(AdEventType.IMPRESSION, AdEventType.BANNER, ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) listener.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(ad);
                AdEventReporter.reportEvent(AdEventType.CLICK, AdEventType.BANNER, ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (listener != null) listener.onAdDisplayFailed(ad, error);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                if (listener != null) listener.onAdExpanded(ad);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (listener != null) listener.onAdCollapsed(ad);
            }
        });
        // Revenue has no counterpart in the outer listener, so it is only reported.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                AdEventReporter.reportEvent(AdEventType.REVENUE, AdEventType.BANNER, ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        adView.loadAd();
    }

    public View getView() {
        return adView;
    }

    public void startAutoRefresh() {
        adView.startAutoRefresh();
    }

    /**
     * Takes the banner off its parent and stops refreshing; the manager makes a new banner for the next show.
     */
    public void recycle() {
        adView.stopAutoRefresh();
        // Detaches only when the parent is a ViewGroup; with no parent, only refreshing stops, and
        // the view object itself is left intact.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
