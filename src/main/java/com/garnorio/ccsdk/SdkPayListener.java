package com.garnorio.ccsdk;

/**
 * code: 200 success, 201 fail, 202 unknown, 203 cancel, 204 not authenticated.
 */
public interface SdkPayListener {
    void onPayResult(int code, String msg, String extra);
}
