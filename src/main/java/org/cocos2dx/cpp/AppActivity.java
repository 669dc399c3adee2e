package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

/**
 * Plain stand-in for the game engine's activity: the engine and the native game are not part of
 * this project. It only hands itself to PushManager, as the game's activity does.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushManager.INSTANCE.init(this);
    }
}
