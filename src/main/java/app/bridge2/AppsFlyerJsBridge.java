/*
 * Passes plugin event results to the game's JavaScript layer by splicing the event name and result
 * into a script string and running it through ConchJNI, but only once the shared plugin core
 * reports the game initialized.
 */
package app.bridge2;

import android.util.Log;

import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.appsflyer.plugin.BaseJsBridge;

import util.StringDecoder;
import layaair.game.browser.ConchJNI;

//JS Bridge，接收游戏层事件并返回
public class AppsFlyerJsBridge extends BaseJsBridge {
    private final String logTag = StringDecoder.decode(new byte[]{}, "");

    @Override
    protected boolean sendToGame(String eventName, String result) {
        // Until the singleton's init flag is set, the event is logged and dropped instead of run.
        if (!AppsFlyerPluginCore.getInstance().gameInitSuccess) {
            // 游戏未初始化成功
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            // False tells the caller nothing reached the game.
            return false;
        }
//        把结果传回去
        ConchJNI.RunJS(StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + result + StringDecoder.decode(new byte[]{}, ""));
        // True only means the script was handed to RunJS.
        return true;
    }

}
