/*
 * Stand-in for the platform core's logout event; the core is not part of this project. It logs
 * under the tag "LogoutEvent" and takes the user out of UserSession.
 */
package com.galtalix.platform.core.event;

import android.util.Log;

import com.galtalix.platform.core.user.UserSession;

public class LogoutEvent {
    public static final String TAG = "LogoutEvent";

    public static void onLogoutSuccess() {
        UserSession.instance().setUserId(null);
        Log.i(TAG, "onLogoutSuccess");
    }
}
