/*
 * The game's activity and the app's launcher: it keeps itself in _activity for TcAudioUtil and
 * opens the privacy screen over the game.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.pp.sdk.PrivActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static AppActivity _activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        startActivity(new Intent(this, PrivActivity.class));
    }
}
