/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, which is not part of this project. There is
 * no GL thread here: runOnGLThread posts the Runnable to the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /**
     * In Cocos2d-x this queues the Runnable onto the GL surface view's render thread.
     */
    public void runOnGLThread(final Runnable runnable) {
        glHandler.post(runnable);
    }
}
