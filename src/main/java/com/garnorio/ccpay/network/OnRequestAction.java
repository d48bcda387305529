package com.garnorio.ccpay.network;

import com.garnorio.ccpay.utils.Logger;

/**
 * Callbacks of one HttpClientInst request: onStart, then onSuccess or onFailure, then onFinish.
 */
public abstract class OnRequestAction<T> {
    private static final String TAG = "OnRequestAction";

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(EntityRequestBean requestBean, T response) {
        Logger.i(TAG, "onSuccess", requestBean.url);
    }

    public void onFailure(int state, String errorMsg) {
        Logger.i(TAG, "onFailure", state + " " + errorMsg);
    }
}
