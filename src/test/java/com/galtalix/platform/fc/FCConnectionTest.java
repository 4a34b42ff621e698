/*
 * Drives FCManager through login, pay, member center and logout against the GaltaLix SDK class,
 * and reads each outcome from the messages Robolectric's ShadowLog holds under each event's tag.
 * The first test follows one guest account through registration, a repeated login, an unpaid and a
 * paid order, and a second login after logout. The second test checks that the SDK's float button
 * follows the activity's stop and restart.
 */
package com.galtalix.platform.fc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtalix.GaltaLix;
import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.event.RegisterEvent;
import com.galtalix.platform.core.pay.PayInfo;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.GaltaLixLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FCConnectionTest {

    /**
     * Messages logged under tag, oldest first, as ShadowLog holds them.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under tag, because size() - 1 is
     * then -1.
     */
    private static String last(String tag) {
        List<String> logs = logs(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void loginPayAndLogoutGoThroughTheSdk() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        FCManager.login(activity);
        String user = GaltaLixLog.getUserAccount();
        // GaltaLix names the guest "guest_" plus the first 8 characters of a random UUID, so only
        // the prefix can be checked once "onRegisterSuccess " is cut off.
        String guest = logs(RegisterEvent.TAG).get(0).substring("onRegisterSuccess ".length());
        assertTrue(guest.startsWith("guest_"));
        assertEquals(List.of("onLoginSuccess " + user + " " + guest), logs(LoginEvent.TAG));
        assertTrue(GaltaLix.instance().isFloatViewShown());
        // A second login while signed in is expected to add no login message, so the count stays
        // at 1.
        FCManager.login(activity);
        assertEquals(1, logs(LoginEvent.TAG).size());

        // The price 19.99 reaches the SDK in hundredths as 1999, and the order number gains the
        // suffix "_fc".
        FCManager.pay(activity, new PayInfo("order-1", "gems", "60 gems", 19.99));
        assertEquals("pay order-1_fc 1999", last(GaltaLix.TAG));
        // GaltaLix answers onError("unpaid") while its paying flag is false, which arrives here as
        // onPayError with the order id.
        assertEquals("onPayError order-1 unpaid", last(PayEvent.TAG));
        // The flag lives on the process-wide GaltaLix instance, so finally resets it even when the
        // assertion fails.
        GaltaLix.instance().setPaying(true);
        try {
            FCManager.pay(activity, new PayInfo("order-2", "gems", "60 gems", 19.99));
            // The SDK's order id is "fc" plus a random UUID, so only the prefix is checked.
            assertTrue(last(PayEvent.TAG).startsWith("onPaySuccess order-2 fc"));
        } finally {
            GaltaLix.instance().setPaying(false);
        }

        FCManager.memberCenter(activity);
        assertEquals("openMemberCenter", last(GaltaLix.TAG));

        // GaltaLix keeps its guestId after logout, so logging in again brings back the same
        // account with no second register message.
        FCManager.logout(activity);
        assertNull(GaltaLixLog.getUserAccount());
        FCManager.login(activity);
        assertEquals(user, GaltaLixLog.getUserAccount());
        assertEquals(1, logs(RegisterEvent.TAG).size());
        FCManager.logout(activity);
    }

    @Test
    public void floatButtonHidesWhileTheAppIsStopped() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        FCManager.login(controller.get());
        // pause().stop() runs AppActivity.onStop, which calls FCManager.onStop; restart() runs
        // onRestart, which calls FCManager.onRestart.
        controller.pause().stop();
        assertFalse(GaltaLix.instance().isFloatViewShown());
        controller.restart();
        assertTrue(GaltaLix.instance().isFloatViewShown());
        FCManager.logout(controller.get());
    }
}
