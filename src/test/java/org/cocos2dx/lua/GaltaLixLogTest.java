/*
 * Tests GaltaLixLog's static helpers: device and network info, UDID derivation and storage, date
 * strings, settings values, role info handed to the SDK, exit dialogs, the video skip button and
 * the language check. Calls to Lua are read from messages logged under Cocos2dxLuaJavaBridge.TAG,
 * and calls to the SDK from the FCManager and GaltaLix tags. Each test starts from a freshly set
 * up activity with the cached uuid cleared.
 */
package org.cocos2dx.lua;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.galtalix.GaltaLix;
import com.galtalix.platform.core.FCManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GaltaLixLogTest {
    private AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // uuid is a static cache; clearing it makes getUDID read or derive the id again, as on a
        // new launch, instead of keeping an earlier test's value.
        GaltaLixLog.uuid = null;
    }

    private static List<String> logs(String tag) {
        // Idles the main looper first so calls posted to it are logged before the messages are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private void setAndroidId(String androidId) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void deviceInfo() {
        // Six hex pairs joined by colons or dashes.
        assertTrue(GaltaLixLog.getMacAddress().matches("\\p{XDigit}{2}([:-]\\p{XDigit}{2}){5}"));
        // A loose pattern that admits IPv4, IPv6 and a scope suffix after "%".
        assertTrue(GaltaLixLog.getIpAddress().matches("[\\p{XDigit}.:%\\w]+"));
        assertEquals(Build.MANUFACTURER + "#" + Build.MODEL, GaltaLixLog.getDeviceModel());
        assertEquals(Build.VERSION.RELEASE, GaltaLixLog.getOSVer());
        // Width "X" height, both positive with no leading zero.
        assertTrue(GaltaLixLog.getDeviceScreen().matches("[1-9]\\d*X[1-9]\\d*"));
    }

    @Test
    public void networkStatePrefersWifiOverMobile() {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("wifi", GaltaLixLog.getNetworkState());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("mobile", GaltaLixLog.getNetworkState());
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("none", GaltaLixLog.getNetworkState());
    }

    /**
     * Builds a NetworkInfo of the given type whose detailed and plain states agree, connected or
     * disconnected; subtype 0, marked available.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void udidIsDerivedFromTheAndroidIdAndStoredOnFirstInstall() {
        setAndroidId("a1b2c3d4e5f60708");
        // nameUUIDFromBytes builds a name-based (type 3, MD5) UUID from the UTF-8 bytes of the
        // ANDROID_ID.
        String expected = UUID.nameUUIDFromBytes("a1b2c3d4e5f60708".getBytes(UTF_8)).toString();
        assertEquals(expected, GaltaLixLog.getUDID());
        assertEquals(expected, activity.getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE)
                .getString("gank_device_id", null));
        // A first install tells Lua globalOnApkInstall exactly once.
        assertEquals(List.of("globalOnApkInstall(param)"), logs(Cocos2dxLuaJavaBridge.TAG));
    }

    @Test
    public void storedUdidIsReusedWithoutTellingLuaAgain() {
        setAndroidId("a1b2c3d4e5f60708");
        String first = GaltaLixLog.getUDID();
        // The second call comes from the cache; after the cache is cleared and the ANDROID_ID
        // changed, the id stored in preferences still wins and Lua is not told again, so one
        // message remains.
        assertEquals(first, GaltaLixLog.getUDID());
        GaltaLixLog.uuid = null; // a later launch
        setAndroidId("0f0e0d0c0b0a0908");
        assertEquals(first, GaltaLixLog.getUDID());
        assertEquals(List.of("globalOnApkInstall(param)"), logs(Cocos2dxLuaJavaBridge.TAG));
    }

    @Test
    public void excludedAndroidIdFallsBackToTheDeviceId() {
        // getUDID rejects this ANDROID_ID; with READ_PHONE_STATE granted, the device id is hashed
        // in its place.
        setAndroidId("9774d56d682e549c");
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        assertEquals(UUID.nameUUIDFromBytes("356938035643809".getBytes(UTF_8)).toString(), GaltaLixLog.getUDID());
    }

    @Test
    public void dateStrings() {
        // Expected values come from the same Calendar; Calendar.MONTH counts from 0, hence +1. YMD
        // and YM pad month and day to two digits, so month 3 and day 7 end YMD with "0307", while
        // getMonth and getDay give "3" and "7".
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        assertEquals(String.format(Locale.ROOT, "%d%02d%02d", year, month, day), GaltaLixLog.getYMD());
        assertEquals(String.format(Locale.ROOT, "%d%02d", year, month), GaltaLixLog.getYM());
        assertEquals(Integer.toString(year), GaltaLixLog.getYear());
        assertEquals(Integer.toString(month), GaltaLixLog.getMonth());
        assertEquals(Integer.toString(day), GaltaLixLog.getDay());
        assertEquals(Integer.toString(c.get(Calendar.HOUR_OF_DAY)), GaltaLixLog.getHour());
        assertEquals(Integer.toString(c.get(Calendar.MINUTE)), GaltaLixLog.getMiniute());
        assertEquals(Integer.toString(c.get(Calendar.WEEK_OF_YEAR)), GaltaLixLog.getWeekOfTheYear());
    }

    @Test
    public void platformValuesComeFromTheSettings() {
        assertEquals("http://localhost:8080/datalog", GaltaLixLog.getDataLogUrl());
        assertEquals("fc", GaltaLixLog.getPlatFormTag());
        assertEquals(1, GaltaLixLog.getChannelId());
        assertEquals("10.0", GaltaLixLog.getGameVersion());
    }

    @Test
    public void roleInfoReachesTheSdkWithItsDataType() {
        // upgrade maps to data type 3, exit to 7, and an unknown type such as chat to no data
        // type, logged as null.
        GaltaLixLog.setRoleInfo("r1", "hero", 12, "s3", "north", 500, "upgrade", 1700000000, "");
        GaltaLixLog.setRoleInfo("r1", "hero", 12, "s3", "north", 500, "exit", 1700000000, "");
        GaltaLixLog.setRoleInfo("r1", "hero", 12, "s3", "north", 500, "chat", 1700000000, "");
        assertEquals(List.of("onRoleInfoLoaded r1 dataType 3", "onRoleInfoLoaded r1 dataType 7",
                "onRoleInfoLoaded r1 dataType null"),
                logs(FCManager.TAG).stream().filter(msg -> msg.startsWith("onRoleInfoLoaded")).collect(Collectors.toList()));
        // The role reaches GaltaLix.setRoleInfo, which logs its id, name, level, server id and
        // server name joined by commas.
        assertTrue(logs(GaltaLix.TAG).contains("setRoleInfo r1,hero,12,s3,north"));
    }

    @Test
    public void exitDialogsAndSdkExit() {
        // 0 means the SDK's exit is not used, so the game shows its own dialog.
        assertEquals(0, GaltaLixLog.isUseSdkExit());
        GaltaLixLog.eixtGameDialogue();
        AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button keeps the game running and dismisses the dialog.
        stay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stay.isShowing());

        GaltaLixLog.deviceLoginFailDialogue();
        // The positive button of the login failure dialog tells Lua globalReloginGame.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("globalReloginGame(param)"), logs(Cocos2dxLuaJavaBridge.TAG));

        GaltaLixLog.sdkExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoSkipButtonDimsTellsLuaAndHides() throws InterruptedException {
        // The skip button is a 150 × 150 window at the top right that starts at full alpha 255.
        GaltaLixLog.showVideoSkip();
        shadowOf(Looper.getMainLooper()).idle();
        SkipFloatView skip = GaltaLixLog.skipview;
        assertTrue(skip.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) skip.getLayoutParams();
        assertEquals(150, params.width);
        assertEquals(150, params.height);
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        assertEquals(255, skip.getImageAlpha());
        // Real time is slept before idling the looper; by then the button is expected to have
        // dimmed to alpha 80.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, skip.getImageAlpha());

        // A click tells Lua globalSkipVideoPlay and takes the button off the window, so the later
        // skipViewHide finds it already gone.
        skip.performClick();
        assertEquals(List.of("globalSkipVideoPlay(param)"), logs(Cocos2dxLuaJavaBridge.TAG));
        assertFalse(skip.isAttachedToWindow());
        GaltaLixLog.skipViewHide();
        shadowOf(Looper.getMainLooper()).idle();

        // showVideoSkip creates a new view each time; show() attaches it and skipViewHide detaches
        // it.
        GaltaLixLog.showVideoSkip();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(skip, GaltaLixLog.skipview);
        GaltaLixLog.skipview.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GaltaLixLog.skipview.isAttachedToWindow());
        GaltaLixLog.skipViewHide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GaltaLixLog.skipview.isAttachedToWindow());
    }

    @Test
    public void chineseTraditionalOnlyForZhCn() {
        // Locale.setDefault changes the whole JVM, so the old default is restored in finally;
        // SIMPLIFIED_CHINESE gives 1 and TRADITIONAL_CHINESE gives 0.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals(1, GameLaguage.isChineseTradictional());
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals(0, GameLaguage.isChineseTradictional());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
