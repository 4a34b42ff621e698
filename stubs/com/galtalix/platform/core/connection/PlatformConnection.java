/*
 * Stand-in for the platform core's PlatformConnection, the base of the plug-ins that the
 * sign-in/pay framework loads; the framework is not part of this project. loginVerify stands in
 * for the game's login server.
 */
package com.galtalix.platform.core.connection;

import android.app.Activity;

import com.galtalix.platform.core.pay.PayInfo;
import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.RoleInfo;

import java.util.Arrays;

public abstract class PlatformConnection {
    /** The platform tag. */
    protected String id;
    private String[] sdkParams = new String[0];

    public interface ConnInitCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

    public interface LoginVerifyCallback {
        void onSuccess(LoginInfo loginInfo);

        void onError(String errorMsg);

        void onCancle();
    }

    /** Called by FCManager.init with the settings, before init. */
    public void setup(String id, String[] sdkParams) {
        this.id = id;
        this.sdkParams = sdkParams;
    }

    public abstract void init(Activity activity, ConnInitCallback callback);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayInfo payInfo);

    public abstract void memberCenter(Activity activity);

    public abstract void onRoleInfoLoaded(RoleInfo roleInfo);

    public abstract void logout(Activity activity);

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /** The first n SDK params of the settings; missing ones are null. */
    protected String[] getSdkParams(int n) {
        return Arrays.copyOf(sdkParams, n);
    }

    protected void loginVerify(Activity activity, String appId, String sdkUserId, String token, String userName,
            String extension, String platformId, String channel, LoginVerifyCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError("login verify failed: empty token");
            return;
        }
        callback.onSuccess(new LoginInfo(sdkUserId, userName));
    }

    /** Appends the platform tag, so that the pay server can route its notice. */
    protected String buildPushInfo(String orderNO) {
        return orderNO + "_" + id;
    }
}
