/*
 * Sends a call name and parameter from native code into the Cocos2d-x JavaScript engine. It first
 * checks that the plugin core reports the game as initialised. It then joins both values into one
 * script string and queues its evaluation on the activity's GL thread.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.EngineJsBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import util.StringCipher;

/**
 * Cocos2dx线程JS桥接
 */
public class Cocos2dxEvalBridge extends EngineJsBridge {

    private final String logTag = StringCipher.decode(new byte[]{}, "");

    @Override
    protected boolean evalScript(final String callScript, final String param) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringCipher.decode(new byte[]{}, ""), StringCipher.decode(new byte[]{}, ""));
            return false;
        }
        // The parameter is inserted unescaped, so callers must pass text that is valid at that
        // spot in the script.
        final String script = StringCipher.decode(new byte[]{}, "") + callScript
                + StringCipher.decode(new byte[]{}, "") + param + StringCipher.decode(new byte[]{}, "");
        if (AppsFlyerPluginCore.getInstance().activity instanceof Cocos2dxActivity) {
            ((Cocos2dxActivity) AppsFlyerPluginCore.getInstance().activity).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
            // True means the script was queued, not that it has run.
            return true;
        }
        return false;
    }
}
