/*
 * Callbacks for authentication: the user on success, a message on failure.
 */
package com.garnorio.ccsdk;

public interface SdkAuthenticationListener {
    void onAuthSuccess(SdkUser user);

    void onAuthFail(String msg);
}
