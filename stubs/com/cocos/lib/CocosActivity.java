package com.cocos.lib;

import android.app.Activity;

/* Stand-in for the Cocos engine's activity (an engine that is not rebuilt here): a plain activity. */
public class CocosActivity extends Activity {
}
