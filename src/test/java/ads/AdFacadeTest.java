/*
 * Robolectric tests of AdFacade with the ad managers, checking both what lands on screen and the
 * messages the game receives, read back from log entries under the ConchJS tag. setUp calls
 * Shell.reset, clears the static banner and the interstitial's last-shown time, marks the game as
 * initialised and calls initAds, so each test starts with nothing loaded. Load retries and other
 * delays are driven by idling the main looper for simulated seconds.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.StandInAd;
import com.appsflyer.plugin.AppsFlyerPluginCore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testutil.Shell;

@RunWith(RobolectricTestRunner.class)
public class AdFacadeTest {

    private final AdFacade facade = AdFacade.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Shell.reset();
        // The banner field is static, so it is cleared here, or a banner from an earlier test
        // would carry over.
        Shell.setStatic("ads.BannerAdManager", "bannerAd", null);
        // Resets the last show, so the first interstitial of each test is not held back by a show
        // from an earlier test.
        Shell.set(InterstitialAdManager.getInstance(), "lastShownTime", 0L);
        activity = Robolectric.setupActivity(Activity.class);
        AppsFlyerPluginCore.getInstance().init(activity);
        // Without this flag, messages to the game are dropped (as BridgesTest shows), and game()
        // would stay empty.
        AppsFlyerPluginCore.getInstance().gameInitSuccess = true;
        facade.initAds(activity, new FrameLayout(activity));
    }

    /** What the game got through the bridge. */
    private static List<String> game() {
        List<String> sent = new ArrayList<>();
        // Each message is one log entry, so list order is send order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ConchJS")) {
            sent.add(item.msg);
        }
        return sent;
    }

    private static void idle(int seconds) {
        // Advances only the main looper's clock, which runs queued retries; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void rewardedVideoIsShownRewardedAndClosed() {
        assertFalse(facade.hasRewardedVideo("level"));
        RewardedAdManager.getInstance().setAdUnitId("rewarded-show").load(activity);
        assertTrue(facade.hasRewardedVideo("level"));
        facade.showRewardedVideo("level");
        // Each message is the event name with the placement appended, e.g. onReward plus level
        // gives onRewardlevel.
        assertEquals(Arrays.asList("onRewardedVideoAdPlayStartlevel", "onRewardlevel", "onRewardedVideoAdClosedlevel"), game());
        // After closing, the manager loads again at once, so the check is true without idling.
        assertTrue("loaded again", facade.hasRewardedVideo("level"));
    }

    @Test
    public void interstitialIsSkippedBySamplingAndInterval() {
        InterstitialAdManager.getInstance().setAdUnitId("interstitial-show").load(activity);
        facade.showInterstitialAd("menu");
        assertEquals(Arrays.asList("onInterstitialAdShowmenu", "onInterstitialAdClosemenu"), game());
        // The interval is 60 s and the looper clock has not moved, so the second show falls inside
        // it and sends nothing.
        store.RemoteConfig.getInstance().interstitialInterval = 60;
        facade.showInterstitialAd("menu");
        assertEquals("shown less than the interval ago", 2, game().size());
        store.RemoteConfig.getInstance().interstitialInterval = 0;
        // Probability 0 skips every show; 1 lets the next one through, adding a show and a close
        // message for 4 in all.
        config.AppConfig.getInstance().interstitialProbability = 0;
        facade.showInterstitialAd("menu");
        assertEquals("sampled out", 2, game().size());
        config.AppConfig.getInstance().interstitialProbability = 1;
        facade.showInterstitialAd("menu");
        assertEquals(4, game().size());
    }

    @Test
    public void failedLoadRetriesAfterOneThenTwoSeconds() {
        // Two failures are queued: the first load and the retry one second later; the next retry,
        // two seconds after that, succeeds at 3 s.
        StandInAd.failNextLoad();
        InterstitialAdManager.getInstance().setAdUnitId("interstitial-retry").load(activity);
        StandInAd.failNextLoad();
        idle(1);
        assertFalse("the first retry fails too", facade.hasInterstitialAd("menu"));
        int failures = 0;
        // Counts "no fill" log messages; 2 means the initial load and the first retry both failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
            failures += "no fill".equals(item.msg) ? 1 : 0;
        }
        assertEquals("retried after 1 s", 2, failures);
        idle(1);
        assertFalse(facade.hasInterstitialAd("menu"));
        idle(1);
        assertTrue(facade.hasInterstitialAd("menu"));

        StandInAd.failNextLoad();
        // A rewarded ad that fails once is ready after one second, the same first retry delay.
        RewardedAdManager.getInstance().setAdUnitId("rewarded-retry").load(activity);
        assertFalse(facade.hasRewardedVideo("level"));
        idle(1);
        assertTrue(facade.hasRewardedVideo("level"));
    }

    @Test
    public void bannerShowsAtTheBottomOfEachParentAndComesOffOnDestroy() {
        FrameLayout frame = new FrameLayout(activity);
        // The banner goes into this frame, not the layout given to initAds in setUp.
        BannerAdManager.getInstance().setAdUnitId("banner").init(activity, frame);
        facade.showBannerAd(0);
        View banner = frame.getChildAt(0);
        // In a FrameLayout parent, the banner is pinned to the bottom by gravity.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        banner.performClick();
        // destroyBanner must both detach the view and send onBannerClose.
        facade.destroyBanner();
        assertNull(banner.getParent());
        assertEquals(Arrays.asList("onBannerShow", "onBannerClicked", "onBannerClose"), game());

        RelativeLayout relative = new RelativeLayout(activity);
        BannerAdManager.getInstance().init(activity, relative);
        facade.showBannerAd(0);
        // A RelativeLayout parent gets the ALIGN_PARENT_BOTTOM rule instead of gravity, and the
        // view is a new instance.
        View second = relative.getChildAt(0);
        assertNotSame("a destroyed banner is not shown again", banner, second);
        int[] rules = ((RelativeLayout.LayoutParams) second.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        facade.destroyBanner();

        // A LinearLayout has no bottom placement, so the banner goes on the activity's content
        // view as its last child, at the bottom and centred.
        BannerAdManager.getInstance().init(activity, new LinearLayout(activity));
        facade.showBannerAd(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View third = content.getChildAt(content.getChildCount() - 1);
        assertNotSame(second, third);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) third.getLayoutParams()).gravity);
        facade.destroyBanner();
        assertNull(third.getParent());
        // Three messages come from the first banner, plus a show and a close for each of the other
        // two: 3 + 2 + 2 = 7.
        assertEquals(7, game().size());
    }

    @Test
    public void bannerThatFailedToLoadIsShownOnceLoaded() {
        FrameLayout frame = new FrameLayout(activity);
        // The failed load leaves the frame empty after the first show; the second call adds
        // exactly one onBannerShow, so the first sent none.
        StandInAd.failNextLoad();
        BannerAdManager.getInstance().setAdUnitId("banner").init(activity, frame);
        facade.showBannerAd(0);
        assertEquals(0, frame.getChildCount());
        facade.showBannerAd(0);
        assertEquals(Arrays.asList("onBannerShow"), game());
    }
}
