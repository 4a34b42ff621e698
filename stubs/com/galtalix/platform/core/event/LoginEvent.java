/*
 * Stand-in for the platform core's login event, which tells the game how a login ended; the core
 * is not part of this project. It logs under the tag "LoginEvent" and keeps the signed-in user in
 * UserSession.
 */
package com.galtalix.platform.core.event;

import android.util.Log;

import com.galtalix.platform.core.user.LoginInfo;
import com.galtalix.platform.core.user.UserSession;

public class LoginEvent {
    public static final String TAG = "LoginEvent";

    public static void onLoginSuccess(LoginInfo loginInfo) {
        UserSession.instance().setUserId(loginInfo.getUserId());
        Log.i(TAG, "onLoginSuccess " + loginInfo.getUserId() + " " + loginInfo.getUserName());
    }

    public static void onLoginError(String errorMsg) {
        Log.i(TAG, "onLoginError " + errorMsg);
    }

    public static void onLoginCancle() {
        Log.i(TAG, "onLoginCancle");
    }
}
