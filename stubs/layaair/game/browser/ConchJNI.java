package layaair.game.browser;

import android.util.Log;

/* Stand-in for the LayaAir engine's JavaScript entry point: logs the script and keeps the last one. */
public class ConchJNI {

    public static String lastScript;

    public static void RunJS(String script) {
        Log.i("ConchJS", script);
        lastScript = script;
    }
}
