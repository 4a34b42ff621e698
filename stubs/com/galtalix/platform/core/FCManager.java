/*
 * Stand-in for the platform core's FCManager, the sign-in/pay framework that loads a platform
 * connection, which is not part of this project. init reads the app's settings from the asset
 * platform.properties; the calls that the game makes go to the connection.
 */
package com.galtalix.platform.core;

import android.app.Activity;
import android.util.Log;

import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.user.UserSession;
import com.galtalix.platform.core.utils.CommonData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FCManager {
    public static final String TAG = "FCManager";
    public static int screenOrientation = 0;
    private static PlatformConnection connection;

    public static void init(Activity activity, PlatformConnection platformConnection) {
        Properties settings = new Properties();
        try (InputStream in = activity.getAssets().open("platform.properties")) {
            settings.load(in);
        } catch (IOException e) {
            Log.e(TAG, "platform.properties can not be read", e);
        }
        CommonData.debug = Boolean.parseBoolean(settings.getProperty("debug"));
        CommonData.logurl = settings.getProperty("logurl");
        String platformTag = settings.getProperty("platform_tag");
        UserSession.instance().setPlatform(platformTag,
                Integer.parseInt(settings.getProperty("channel_id", "0")));

        connection = platformConnection;
        connection.setup(platformTag, settings.getProperty("sdk_params", "").split(","));
        connection.init(activity, new PlatformConnection.ConnInitCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init success");
            }

            @Override
            public void onError(String errorMsg) {
                Log.e(TAG, "init error " + errorMsg);
            }
        });
    }

    public static void login(Activity activity) {
        connection.login(activity);
    }

    public static void pay(Activity activity, PayInfo payInfo) {
        connection.pay(activity, payInfo);
    }

    public static void memberCenter(Activity activity) {
        connection.memberCenter(activity);
    }

    public static void logout(Activity activity) {
        connection.logout(activity);
    }

    public static void onRoleInfoLoaded(RoleInfo roleInfo, String extra) {
        Log.i(TAG, "onRoleInfoLoaded " + roleInfo.getRoleId() + " dataType " + roleInfo.getDataType());
        connection.onRoleInfoLoaded(roleInfo);
    }

    public static boolean hasExitView() {
        return false;
    }

    public static void exit(Activity activity, String extra) {
        activity.finish();
    }

    public static void onStop(Activity activity) {
        connection.onStop(activity);
    }

    public static void onRestart(Activity activity) {
        connection.onRestart(activity);
    }
}
