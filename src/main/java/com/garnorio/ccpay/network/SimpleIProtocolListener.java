package com.garnorio.ccpay.network;

/**
 * IProtocolListener that ignores every callback; subclasses override what they need.
 */
public abstract class SimpleIProtocolListener implements IProtocolListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(int state, String errorMsg) {
    }
}
