package locator;

import android.app.Activity;

import com.ironsource.sdk.controller.WebController;

/* Stand-in for the ad SDK's locator: one controller manager holding one web controller. */
public class SdkLocator {

    private static SdkLocator instance;
    private final ControllerManager controllerManager = new ControllerManager();

    public static synchronized SdkLocator getInstance(Activity activity) {
        if (instance == null) {
            instance = new SdkLocator();
        }
        return instance;
    }

    public ControllerManager getControllerManager() {
        return controllerManager;
    }

    public static class ControllerManager {
        public Object controller = new WebController();

        public Object getController() {
            return controller;
        }
    }
}
