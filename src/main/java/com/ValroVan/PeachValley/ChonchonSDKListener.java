/*
 * Callbacks through which ChonchonActivity reports SDK results to Unity. User events carry
 * ChonchonUser JSON, permission events carry the SDK's request id, and payment events receive the
 * SDK's msg and extra strings chosen by result code.
 */
package com.ValroVan.PeachValley;

public interface ChonchonSDKListener {
    public void OnLoginSuccess(String userJson);
    public void OnLoginCancel();
    public void OnLoginFailed(String msg);
    public void OnLoginOut();
    public void OnExitApp();
    public void OnUserAuthFailed(String msg);
    public void OnUserAuthSucceed(String userJson);
    public void OnUnderAgeLogout();
    public void OnRequestPermissionSucceed(int reqId);
    public void OnRequestPermissionCanceled();
    public void OnRequestPermissionShowTipDialog();
    public void OnGetPermissionTip();
    public void OnRequestPermissionFailed(int reqId);
    public void OnPaySucceed(String orderNo, String orderType);
    public void OnPayFailed(String orderID);
    public void OnPayCanceled();
    public void OnPayUnknownEvent(String orderID);
    public void OnUserCancelAuth(String orderID);
}
