/*
 * Single callback, with no arguments, for the underage logout-or-kill event.
 */
package com.garnorio.ccsdk;

public interface SdkUnderageLogoutOrKillAppListener {
    void onLogoutOrKillApp();
}
