/*
 * Bridges the GaltaLix SDK into the platform core. init reads the app id and key and configures
 * the SDK. login chains the SDK login into a server-side loginVerify before it reports success.
 * pay, logout and role updates translate core objects into SDK calls, and SDK callbacks are
 * forwarded to the static LoginEvent, RegisterEvent, PayEvent and LogoutEvent hooks. The appId
 * read in init is reused during login, so init must run first, and the isLogined flag ties
 * together login, logout and the float view shown on restart.
 */
package com.galtalix.platform.fc;

import android.app.Activity;
import android.util.Log;

import com.galtalix.FCCallbackListener;
import com.galtalix.FCConfigInfo;
import com.galtalix.GaltaLix;
import com.galtalix.pay.FCPayInfo;
import com.galtalix.platform.core.FCManager;
import com.galtalix.platform.core.connection.PlatformConnection;
import com.galtalix.platform.core.event.LoginEvent;
import com.galtalix.platform.core.event.LogoutEvent;
import com.galtalix.platform.core.event.PayEvent;
import com.galtalix.platform.core.event.RegisterEvent;
import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.RoleInfo;
import com.galtalix.platform.core.utils.CommonData;
import com.galtalix.user.FCRoleInfo;

/**
 * Platform connection for the GaltaLix SDK: holds the app credentials and a login flag, and turns
 * SDK callbacks into the core Login, Register, Pay and Logout events.
 */
public class FCConnection extends PlatformConnection {
    public static final String TAG = "FCConnection";
    /**
     * Set by init from the first SDK parameter; login passes appId to loginVerify, so it stays
     * null until init has run.
     */
    private String appId;
    private String appKey;
    /**
     * True only after loginVerify succeeds and false again after logout; it blocks repeated login
     * calls and decides whether onRestart shows the float view.
     */
    private boolean isLogined = false;

    public FCConnection() {
    }

    @Override
    public void init(final Activity activity, final ConnInitCallback callback) {
        // Two SDK parameters are read: index 0 is the app id and index 1 is the app key.
        String[] sdkParams = getSdkParams(2);
        appId = sdkParams[0];
        appKey = sdkParams[1];

        FCConfigInfo config = new FCConfigInfo();
        config.setAppId(appId);
        config.setAppKey(appKey);
        // Any non-zero core orientation maps to 1 and zero maps to 0, so a value of 2, for
        // example, also becomes 1.
        config.setScreenOrientation(FCManager.screenOrientation != 0 ? 1 : 0);
        if (CommonData.debug) {
            config.setDebug(true);
        }
        // The init outcome is passed straight through to the caller's callback, with the SDK's
        // error message unchanged.
        GaltaLix.instance().init(activity, config, new FCCallbackListener.InitCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMsg) {
                callback.onError(errorMsg);
            }
        });
    }

    @Override
    public void login(final Activity activity) {
        // A second login while logged in is ignored with a warning, and no login event fires for
        // it.
        if (isLogined) {
            Log.w(TAG, "has logined");
            return;
        }

        GaltaLix.instance().login(activity, new FCCallbackListener.LoginCallback() {
            @Override
            public void onSuccess(String fcId, String token, String username) {
                // SDK success alone does not log the user in: the id, token and username are first
                // checked by loginVerify, and only its success sets the flag, shows the float view
                // and fires the login success event.
                loginVerify(activity, appId, fcId, token, username, "", id, "", new LoginVerifyCallback() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        isLogined = true;
                        GaltaLix.instance().showFloatView(activity);
                        LoginEvent.onLoginSuccess(loginInfo);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        LoginEvent.onLoginError(errorMsg);
                    }

                    @Override
                    public void onCancle() {
                        LoginEvent.onLoginCancle();
                    }
                });
            }

            @Override
            public void onCancle() {
                LoginEvent.onLoginCancle();
            }

            @Override
            public void onError(String errorMsg) {
                LoginEvent.onLoginError(errorMsg);
            }
        }, new FCCallbackListener.RegisterCallback() {
            // Registrations made inside the SDK login flow are reported through RegisterEvent,
            // separately from the login outcome.
            @Override
            public void onSuccess(String username) {
                RegisterEvent.onRegisterSuccess(username);
            }

            @Override
            public void onError(String errorMsg) {
                RegisterEvent.onRegisterError(errorMsg);
            }

            @Override
            public void onCancle() {
                RegisterEvent.onRegisterCancle();
            }
        });
    }

    /**
     * The SDK receives the order number produced by buildPushInfo, while every pay event reports
     * the original game order number. The price is converted to fen with rounding: 19.99 * 100
     * evaluates to 1998.9999999999998 in double arithmetic, which rounds to 1999, where a plain
     * cast would give 1998.
     */
    @Override
    public void pay(Activity activity, final PayInfo payInfo) {
        String orderNO = buildPushInfo(payInfo.getGameOrderNO());

        FCPayInfo fcPayInfo = new FCPayInfo();
        fcPayInfo.setGameOrderNO(orderNO);
        fcPayInfo.setProductName(payInfo.getProductName());
        fcPayInfo.setProductDesc(payInfo.getProductDesc());
        // round to the nearest fen so prices like 19.99 are not truncated
        fcPayInfo.setFenPrice((int) Math.round(payInfo.getPrice() * 100.0));

        GaltaLix.instance().pay(activity, fcPayInfo, new FCCallbackListener.PayCallback() {
            @Override
            public void onSuccess(String fcOrderId) {
                PayEvent.onPaySuccess(payInfo.getGameOrderNO(), fcOrderId);
            }

            @Override
            public void onCancle() {
                PayEvent.onPayCancle(payInfo.getGameOrderNO());
            }

            @Override
            public void onError(String errorMsg) {
                PayEvent.onPayError(payInfo.getGameOrderNO(), errorMsg);
            }
        });
    }

    @Override
    public void memberCenter(Activity activity) {
        GaltaLix.instance().openMemberCenter(activity);
    }

    @Override
    public void onRoleInfoLoaded(RoleInfo roleInfo) {
        // Copies the role id, name, level and server fields into the SDK's role object and hands
        // it to the SDK.
        FCRoleInfo fcRoleInfo = new FCRoleInfo();
        fcRoleInfo.setRoleId(roleInfo.getRoleId());
        fcRoleInfo.setRoleName(roleInfo.getRoleName());
        fcRoleInfo.setRoleLevel(roleInfo.getRoleLevel());
        fcRoleInfo.setServerId(roleInfo.getServerId());
        fcRoleInfo.setServerName(roleInfo.getServerName());
        GaltaLix.instance().setRoleInfo(fcRoleInfo);
    }

    @Override
    public void logout(Activity activity) {
        // The flag is cleared and the logout event fires right after the SDK call, without waiting
        // for any SDK callback.
        GaltaLix.instance().logout();
        isLogined = false;
        LogoutEvent.onLogoutSuccess();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);

        // The float view is hidden while the activity is stopped and shown again on restart once
        // logged in.
        GaltaLix.instance().hideFloatView(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);

        // The flag is set only after a verified login, so a logged-out user never gets the float
        // view back on restart.
        if (isLogined) {
            GaltaLix.instance().showFloatView(activity);
        }
    }
}
