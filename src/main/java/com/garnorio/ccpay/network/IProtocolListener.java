package com.garnorio.ccpay.network;

/**
 * Result of a protocol request. onSuccess gets what parseResult returned for a 200 answer.
 */
public interface IProtocolListener {
    void onStart();

    void onFinish();

    void onSuccess(Object result);

    void onFailure(int state, String errorMsg);
}
