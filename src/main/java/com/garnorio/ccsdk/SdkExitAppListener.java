/*
 * Single callback, with no arguments, for the exit-app event.
 */
package com.garnorio.ccsdk;

public interface SdkExitAppListener {
    void onExitApp();
}
