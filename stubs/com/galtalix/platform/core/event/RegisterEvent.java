/*
 * Stand-in for the platform core's register event; the core is not part of this project. It logs
 * under the tag "RegisterEvent".
 */
package com.galtalix.platform.core.event;

import android.util.Log;

public class RegisterEvent {
    public static final String TAG = "RegisterEvent";

    public static void onRegisterSuccess(String username) {
        Log.i(TAG, "onRegisterSuccess " + username);
    }

    public static void onRegisterError(String errorMsg) {
        Log.i(TAG, "onRegisterError " + errorMsg);
    }

    public static void onRegisterCancle() {
        Log.i(TAG, "onRegisterCancle");
    }
}
