/*
 * Holds the banner, interstitial and rewarded unit ids plus an app id and key, as static constants
 * built by StringDecoder.d when the class is first loaded.
 */
package ads;

import codec.StringDecoder;

public class AdUnitIds {

    public static final String maxBannerUnitId = StringDecoder.d(new byte[]{}, "");

    public static final String maxInterstitialUnitId = StringDecoder.d(new byte[]{}, "");

    public static final String maxRewardUnitId = StringDecoder.d(new byte[]{}, "");

    public static final String topOnAppId = StringDecoder.d(new byte[]{}, "");

    public static final String topOnAppKey = StringDecoder.d(new byte[]{}, "");

    public static final String topOnBannerUnitId = StringDecoder.d(new byte[]{}, "");

    public static final String topOnInterstitialUnitId = StringDecoder.d(new byte[]{}, "");

    public static final String topOnRewardUnitId = StringDecoder.d(new byte[]{}, "");

}
