package com.cocos.lib;

import android.util.Log;

/* Stand-in for the Cocos engine's JavaScript entry point: logs the script and keeps the last one. */
public class CocosJavascriptJavaBridge {

    public static String lastScript;

    public static void evalString(String script) {
        Log.i("CocosJS", script);
        lastScript = script;
    }
}
