/*
 * Stand-in for the platform core's pay event, which tells the game how a payment ended; the core is
 * not part of this project. It logs under the tag "PayEvent".
 */
package com.galtalix.platform.core.event;

import android.util.Log;

public class PayEvent {
    public static final String TAG = "PayEvent";

    public static void onPaySuccess(String orderNO, String platformOrderId) {
        Log.i(TAG, "onPaySuccess " + orderNO + " " + platformOrderId);
    }

    public static void onPayCancle(String orderNO) {
        Log.i(TAG, "onPayCancle " + orderNO);
    }

    public static void onPayError(String orderNO, String errorMsg) {
        Log.i(TAG, "onPayError " + orderNO + " " + errorMsg);
    }
}
