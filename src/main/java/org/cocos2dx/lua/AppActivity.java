package org.cocos2dx.lua;

import android.os.Bundle;

import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.fc.FCConnection;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The activity that Android launches. It starts the platform and tells the local push receiver
 * whether pushes may show: not while the game is in the foreground.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. onDestroy clears it only while it still refers to that activity, so a newer
     * activity created before an older one is destroyed stays live.
     */
    private static AppActivity instance = null;
    private boolean canPushMessage = true;

    /**
     * The live activity, or null when there is none.
     */
    public static AppActivity getInstance() {
        return instance;
    }

    public boolean getCanPushMessage() {
        return canPushMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        FCManager.init(this, new FCConnection());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While in the foreground, the push receiver shows no notifications.
        canPushMessage = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        canPushMessage = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the float button until onRestart shows it again.
        FCManager.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FCManager.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
