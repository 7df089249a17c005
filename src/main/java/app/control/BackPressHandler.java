/*
 * Decides whether a back press is consumed, based on the back-press state held by SdkManager.
 * Device and None return false, leaving the press unhandled here; Controller sends "back" to the
 * current WebController and returns true.
 */
package app.control;

import android.app.Activity;

import com.ironsource.sdk.controller.WebController;
import com.ironsource.sdk.data.c_2;

import locator.SdkLocator;
import manager.SdkManager;

public class BackPressHandler {

    public static BackPressHandler instance;

    public static BackPressHandler getInstance() {
        if ( instance == null )
            return new BackPressHandler();
        return instance;
    }


    public boolean handleBack(final Activity activity) {
        c_2.a_2 backPressState = SdkManager.getInstance().getBackPressState();

        switch (backPressState) {
            case Device:
                return false;

            case Controller:
                // If locating the controller or the cast fails, the exception is printed and false
                // is returned. A null controller still returns true.
                try {
                    WebController controller = (WebController) SdkLocator.getInstance( activity )
                            .getControllerManager()
                            .getController();
                    if ( controller != null )
                        controller.kc( "back" );
                } catch ( Exception e ) {
                    e.printStackTrace();
                    return false;
                }
                return true;

            case None:
            default:
                return false;
        }
    }
}
