/*
 * Stand-in for the GaltaLix sign-in/pay SDK's callback interfaces, which are not part of this
 * project.
 */
package com.galtalix;

public interface FCCallbackListener {

    interface InitCallback {
        void onSuccess();

        void onError(String errorMsg);
    }

    interface LoginCallback {
        void onSuccess(String fcId, String token, String username);

        void onCancle();

        void onError(String errorMsg);
    }

    interface RegisterCallback {
        void onSuccess(String username);

        void onError(String errorMsg);

        void onCancle();
    }

    interface PayCallback {
        void onSuccess(String fcOrderId);

        void onCancle();

        void onError(String errorMsg);
    }
}
