/*
 * Hosts the Unity game and connects it to the CCPay SDK. Each lifecycle, activity-result and
 * permission-result callback this class overrides is forwarded to the SDK singleton, and public
 * methods called from Unity start login, logout, payment, authentication, permission requests and
 * role-data submission. SDK results come back through one ChonchonSDKListener set by
 * InitSDKListener. Every callback checks that listener for null, so events that arrive before it
 * is set are dropped. UserInfo, built by SetEnterGameUserInfo, is reused by later data submissions
 * and payments.
 */
package com.ValroVan.PeachValley;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.sdk.CCPaySdk;
import com.garnorio.ccsdk.OnPermissionsListener;
import com.garnorio.ccsdk.SdkAuthenticationListener;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUnderageLogoutOrKillAppListener;
import com.garnorio.ccsdk.SdkUser;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class ChonchonActivity extends UnityPlayerActivity {
    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CAMERA",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.EXPAND_STATUS_BAR",
            "android.permission.KILL_BACKGROUND_PROCESSES",
            "android.permission.INTERNET",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.VIBRATE",
            "android.permission.WAKE_LOCK",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WRITE_SETTINGS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.SEND_SMS",
            "android.permission.FOREGROUND_SERVICE",
            "android.permission.MANAGE_EXTERNAL_STORAGE"
    };
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Null until SetEnterGameUserInfo runs. After that, SubmitExtraData, Pay and PlayUserInfoExist
     * all read the same object, and each later SetEnterGameUserInfo call replaces it.
     */
    public PlayUserInfo UserInfo;

    public final int REQUEST_CODE_Ali = 1;
    public final int REQUEST_CODE_Wechat = 2;
    
    /**
     * Shares its name with its interface type. It stays null until InitSDKListener, and every SDK
     * callback below checks it before use.
     */
    public ChonchonSDKListener ChonchonSDKListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must come before the SDK's onCreate and before any other SDK call on this activity.
        CCPaySdk.getInstance().init(this);
        CCPaySdk.getInstance().onCreate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override calls super first, then passes the same event to the SDK so it
        // tracks the activity's state.
        CCPaySdk.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CCPaySdk.getInstance().onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CCPaySdk.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CCPaySdk.getInstance().onDestroy(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        CCPaySdk.getInstance().onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK gets the result after Unity's handling, so screens it launched, such as payment
        // or login pages, can report back.
        super.onActivityResult(requestCode, resultCode, data);
        //third party event processing, passed to CCPay sdk

        CCPaySdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission dialogs raised through the SDK report their results only through this
        // forward.
        CCPaySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the activity directly. The SDK's exit flow
        // decides, and only onExitApp ends the app.
        CCPaySdk.getInstance().exitApp(this, true, new SdkExitAppListener() {
            @Override
            public void onExitApp() {
                // The SDK kill runs first, then Unity is told, then this activity finishes.
                CCPaySdk.getInstance().killApp(UnityPlayer.currentActivity);
                if(ChonchonSDKListener != null)
                    ChonchonSDKListener.OnExitApp();
                finish();
            }
        });
    }

    /**
     * Call this from Unity before other methods. Besides storing the listener, it registers the
     * SDK's logout and underage listeners, which exist only after this call; calling it again
     * registers them again.
     */
    public void InitSDKListener(ChonchonSDKListener listener)
    {
        this.ChonchonSDKListener = listener;
        InitCCPaySdkLoginOut();
        SetUnderageLogoutOrKillApp();
    }

    public void Login(boolean isAuto)
    {
        // The SDK login is started on the UI thread, because Unity usually calls in from its own
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CCPaySdk.getInstance().login(UnityPlayer.currentActivity, isAuto, new SdkLoginListener() {
                    @Override
                    public void onLoginSuccess(SdkUser user) {
                        // The SDK user is flattened into ChonchonUser JSON. If serialization
                        // fails, toJson returns null and Unity receives null.
                        ChonchonUser chonchonUser = new ChonchonUser(user.uid, user.token, user.userName, user.getBirthday(), user.isAuthenticated());
                        String jsonStr = chonchonUser.toJson();
                        if (ChonchonSDKListener != null) ChonchonSDKListener.OnLoginSuccess(jsonStr);
                        // After a successful login, the SDK's resume hook is fired again for the
                        // current activity.
                        CCPaySdk.getInstance().onResume(UnityPlayer.currentActivity);
                    }
                    @Override
                    public void onLoginFail(String msg) {
                        if(ChonchonSDKListener != null) ChonchonSDKListener.OnLoginFailed(msg);
                    }
                    @Override
                    public void onLoginCancel() {
                        if(ChonchonSDKListener != null) ChonchonSDKListener.OnLoginCancel();
                    }
                });
            }
        });
    }

    public boolean IsLogin()
    {
      return CCPaySdk.getInstance().isLogin();
    }

    public void Logout() { CCPaySdk.getInstance().logout(this); }

    public void RequestPermission()
    {
        // Uses request id 2000. The listener callbacks pass the SDK's reqId on to Unity unchanged.
        CCPaySdk.getInstance().requestPermission(2000, new OnPermissionsListener() {
            @Override
            public void onSuccess(int reqId) {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnRequestPermissionSucceed(reqId);
            }
            @Override
            public void onFail(int reqId) {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnRequestPermissionFailed(reqId);
            }
            @Override
            public void onCancel() {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnRequestPermissionCanceled();
            }
            @Override
            public boolean onShowTipDialog() {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnRequestPermissionShowTipDialog();
                // Returning true after notifying Unity lets the SDK go ahead and show its tip
                // dialog.
                return true;
            }
            @Override
            public String getPermissionTip() {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnGetPermissionTip();
                // Unity is only notified here, and null is returned, so no custom tip text is
                // supplied from this side.
                return null;
            }
        });
    }

    public boolean PlayUserInfoExist() {
        if (UserInfo == null)
        {
           return false;
        }
        // Logs the stored role data each time it is present, which helps trace what payments will
        // send.
        Log.i("PeachValley", "##### UserInfo:" + UserInfo.toString());
        return true;
    }

    public void SetEnterGameUserInfo(int type, int serverID, String serverName, String rolename, String roleID){

      // A new object is built on each call. Level 1, gender 1 and vip "0" are fixed values, not
      // taken from the caller, and the data is submitted to the SDK at once.
      UserInfo = new PlayUserInfo();
      Log.i("PeachValley", "##### type:" + type + "serverID:" + serverID + "serverName:" + serverName + "roleName:" + rolename + "roleID:" + roleID);
      UserInfo.setDataType(type);
      UserInfo.setServerID(serverID);
      UserInfo.setServerName(serverName);
      UserInfo.setRoleID(roleID);
      UserInfo.setRoleLevel(1L);
      UserInfo.setRoleGender(1);
      UserInfo.setRoleName(rolename);
      UserInfo.setVip("0");
      CCPaySdk.getInstance().submitExtraData(UserInfo);
    }
    public void SubmitExtraData(int type)
    {
        // Without a prior SetEnterGameUserInfo there is nothing to resend, so the call returns
        // silently.
        if (UserInfo==null)
        {
            return ;
        }
        // Reuses the stored role data and changes only its data type, then submits it again.
        UserInfo.setDataType(type);
        CCPaySdk.getInstance().submitExtraData(UserInfo);
    }
    public void Pay(String orderID, String productID, String productName, String productPrice, String ext)
    {
        Runnable run = new Runnable() {
            public void run() {
                // UserInfo is passed as stored and may be null if no role was entered. The
                // listener is checked only when the result arrives, not when the payment starts.
                CCPaySdk.getInstance().pay4OLGame(UnityPlayer.currentActivity, orderID, "", productName, productPrice, ext, UserInfo, new SdkPayListener() {
                    @Override
                    public void onPayResult(int code, String msg, String extra) {
                        if (ChonchonSDKListener == null)
                            return;

                        // 200 success, 201 fail, 202 unknown, 203 cancel, 204 not authenticated
                        switch (code)
                        {
                            case 200:
                                // Only this case passes both strings, msg and extra. The other
                                // cases pass msg or nothing.
                                ChonchonSDKListener.OnPaySucceed(msg, extra);
                                break;
                            case 201:
                                ChonchonSDKListener.OnPayFailed(msg);
                                break;
                            case 202:
                                ChonchonSDKListener.OnPayUnknownEvent(msg);
                                break;
                            case 203:
                                ChonchonSDKListener.OnPayCanceled();
                                break;
                            case 204:
                                ChonchonSDKListener.OnUserCancelAuth(msg);
                                break;
                            // Any code outside 200 to 204 is ignored, and Unity gets no callback.
                            default:
                                break;
                        }
                    }
                });
            }
        };

        // Unlike Login, the payment call starts on a new worker thread instead of the UI thread.
        Thread thread = new Thread(run);
        thread.start();
    }

    private void InitCCPaySdkLoginOut() {
        // One logout listener for the whole SDK, so SDK-side logouts also reach Unity, not only
        // calls to Logout.
        CCPaySdk.getInstance().setOnLoginOutListener(new SdkLogoutListener() {
            @Override
            public void onLoginOut() {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnLoginOut();
            }
        });
    }

    private void SetUnderageLogoutOrKillApp() {
        CCPaySdk.getInstance().setUnderageLogoutOrKillAppListener(new SdkUnderageLogoutOrKillAppListener() {
            @Override
            public void onLogoutOrKillApp() {
                // When the SDK requires it, the underage case logs the user out first and then
                // tells Unity.
                CCPaySdk.getInstance().logout(UnityPlayer.currentActivity);
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnUnderAgeLogout();
            }
        });
    }

    public void StartUserAuthentication()
    {
        // Runs on whichever thread the caller uses, and the user JSON is built the same way as on
        // login success.
        CCPaySdk.getInstance().startUserAuthentication(UnityPlayer.currentActivity, false, new SdkAuthenticationListener() {
            @Override
            public void onAuthSuccess(SdkUser user) {
                ChonchonUser chonchonUser = new ChonchonUser(user.uid, user.token, user.userName, user.getBirthday(),
                        user.isAuthenticated());
                String jsonStr = chonchonUser.toJson();
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnUserAuthSucceed(jsonStr);
            }

            @Override
            public void onAuthFail(String msg) {
                if(ChonchonSDKListener != null) ChonchonSDKListener.OnUserAuthFailed(msg);
            }
        });
    }

    public boolean IsPackageExist(String packageName){
        boolean isExist = false;
        try {
            // getPackageInfo with flags 0 throws NameNotFoundException when the package is not
            // installed. The catch turns that into false, and a non-null result means true.
            PackageInfo packageInfo = UnityPlayer.currentActivity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null){
                isExist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return isExist;
    }
}
