package org.cocos2dx.lib;

import android.util.Log;

/* Stand-in for the Cocos2d-x engine's JavaScript entry point: logs the script and keeps the last one. */
public class Cocos2dxJavascriptJavaBridge {

    public static String lastScript;

    public static int evalString(String script) {
        Log.i("Cocos2dxJS", script);
        lastScript = script;
        // This always returns 1, whatever the script.
        return 1;
    }
}
