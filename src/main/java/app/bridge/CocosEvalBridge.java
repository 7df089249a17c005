/*
 * Forwards a call name and parameter to the Cocos JavaScript engine. After the plugin core's
 * initialisation flag is checked, both are joined into one script that CocosHelper evaluates on
 * the game thread.
 */
package app.bridge;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.EngineJsBridge;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import util.StringCipher;

/**
 * Cocos游戏线程JS桥接
 */
public class CocosEvalBridge extends EngineJsBridge {

    private final String logTag = StringCipher.decode(new byte[]{}, "");

    @Override
    protected boolean evalScript(final String callScript, final String param) {
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            Log.e(StringCipher.decode(new byte[]{}, ""), StringCipher.decode(new byte[]{}, ""));
            return false;
        }
        final String script = StringCipher.decode(new byte[]{}, "") + callScript
                + StringCipher.decode(new byte[]{}, "") + param + StringCipher.decode(new byte[]{}, "");
        // The activity's type is only checked here and the task goes through the static
        // CocosHelper. A null or other activity returns false.
        if (AppsFlyerPluginCore.getInstance().activity instanceof CocosActivity) {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    CocosJavascriptJavaBridge.evalString(script);
                }
            });
            return true;
        }
        return false;
    }
}
