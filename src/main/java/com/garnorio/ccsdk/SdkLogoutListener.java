/*
 * Single callback, with no arguments, for a logout.
 */
package com.garnorio.ccsdk;

public interface SdkLogoutListener {
    void onLoginOut();
}
