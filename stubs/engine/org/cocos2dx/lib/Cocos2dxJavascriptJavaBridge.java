/*
 * Stand-in for the Cocos2d-x engine's JavaScript bridge, not the engine: there is no JavaScript
 * engine, so evalString writes the script to android.util.Log under the tag "Cocos2dxJsBridge",
 * where a run can read what the game would have evaluated.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
