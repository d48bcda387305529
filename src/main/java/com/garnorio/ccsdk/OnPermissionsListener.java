/*
 * Callbacks for a permission request: outcome by request id, cancel, and tip text.
 */
package com.garnorio.ccsdk;

public interface OnPermissionsListener {
    void onSuccess(int reqId);

    void onFail(int reqId);

    void onCancel();

    boolean onShowTipDialog();

    String getPermissionTip();
}
