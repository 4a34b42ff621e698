/*
 * Stand-in for the GaltaLix sign-in/pay SDK, a sign-in and billing service that is not part of this
 * project. It signs in one guest account per process and, as billing, answers unpaid unless a
 * test's own call to setPaying(true) lets it pay. What it does is logged under the tag "GaltaLix".
 */
package com.galtalix;

import android.app.Activity;
import android.util.Log;

import com.galtalix.pay.FCPayInfo;
import com.galtalix.user.FCRoleInfo;

import java.util.UUID;

public class GaltaLix {
    public static final String TAG = "GaltaLix";
    private static GaltaLix instance;

    private FCConfigInfo config;
    private String guestId;
    private boolean floatViewShown;
    private boolean paying;
    private FCRoleInfo roleInfo;

    public static synchronized GaltaLix instance() {
        if (instance == null) {
            instance = new GaltaLix();
        }
        return instance;
    }

    public void init(Activity activity, FCConfigInfo config, FCCallbackListener.InitCallback callback) {
        if (isEmpty(config.getAppId()) || isEmpty(config.getAppKey())) {
            callback.onError("app id and app key are required");
            return;
        }
        this.config = config;
        callback.onSuccess();
    }

    public void login(Activity activity, FCCallbackListener.LoginCallback loginCallback,
            FCCallbackListener.RegisterCallback registerCallback) {
        if (config == null) {
            loginCallback.onError("not initialized");
            return;
        }
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            registerCallback.onSuccess(guestName());
        }
        loginCallback.onSuccess(guestId, UUID.randomUUID().toString(), guestName());
    }

    public void showFloatView(Activity activity) {
        floatViewShown = true;
    }

    public void hideFloatView(Activity activity) {
        floatViewShown = false;
    }

    public boolean isFloatViewShown() {
        return floatViewShown;
    }

    /** Only a test calls this: without it the stand-in never takes a payment. */
    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void pay(Activity activity, FCPayInfo payInfo, FCCallbackListener.PayCallback callback) {
        Log.i(TAG, "pay " + payInfo.getGameOrderNO() + " " + payInfo.getFenPrice());
        if (!paying) {
            callback.onError("unpaid");
            return;
        }
        callback.onSuccess("fc" + UUID.randomUUID());
    }

    public void openMemberCenter(Activity activity) {
        Log.i(TAG, "openMemberCenter");
    }

    public void setRoleInfo(FCRoleInfo roleInfo) {
        this.roleInfo = roleInfo;
        Log.i(TAG, "setRoleInfo " + roleInfo);
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    private String guestName() {
        return "guest_" + guestId.substring(0, 8);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
