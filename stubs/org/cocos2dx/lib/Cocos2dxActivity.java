package org.cocos2dx.lib;

import android.app.Activity;

/* Stand-in for the Cocos2d-x engine's activity (an engine that is not rebuilt here): a plain activity. */
public class Cocos2dxActivity extends Activity {

    /** There is no GL thread here: the work runs on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
