/*
 * Stand-in for the Cocos2d-x engine's activity, not the engine: there is no GL view or thread, so
 * runOnGLThread hands the task to the UI thread. Each one created becomes Cocos2dxHelper's activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.sActivity = this;
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
