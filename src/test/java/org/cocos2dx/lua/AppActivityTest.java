/*
 * Checks AppActivity's start and end: after setup it is the live instance and FCManager has logged
 * "init success" from onCreate; after destroy getInstance returns null.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtalix.platform.core.FCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void appStartsThePlatformAndIsTheLiveActivity() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        assertSame(controller.get(), AppActivity.getInstance());
        assertTrue(ShadowLog.getLogsForTag(FCManager.TAG).stream().anyMatch(log -> log.msg.equals("init success")));

        // onDestroy clears the instance only when it is this activity, which is the case here.
        controller.pause().stop().destroy();
        assertNull(AppActivity.getInstance());
    }
}
