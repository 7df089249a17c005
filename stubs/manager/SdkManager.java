package manager;

import com.ironsource.sdk.data.c_2;

/* Stand-in for the ad SDK's manager: the back-button state, which the ad shown sets (a test here). */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();
    public c_2.a_2 backPressState = c_2.a_2.None;

    public static SdkManager getInstance() {
        return instance;
    }

    public c_2.a_2 getBackPressState() {
        return backPressState;
    }
}
