/*
 * Adapts the ChannelSdk hooks to the UC game SDK: init starts the SDK with a game id read from
 * manifest meta-data, and onCreate registers an event receiver that onDestroy removes. Login, pay
 * and exit store the caller's listener and only start an SDK call; the outcome comes back later as
 * a numbered event that eventReceiver forwards to the stored listener. When the SDK throws
 * instead, login and pay report failure to their listener at once, exit goes straight to the exit
 * listener, and logout ignores it. Most other channel features are empty or answer success at
 * once.
 */
package com.garnorio.ccpay.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.utils.Logger;
import com.garnorio.ccsdk.OnPermissionsListener;
import com.garnorio.ccsdk.OnPrivacyAgreementListener;
import com.garnorio.ccsdk.SdkAuthenticationListener;
import com.garnorio.ccsdk.SdkAuthenticationSuccessListener;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkOrderInfo;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUnderageLogoutOrKillAppListener;
import com.garnorio.ccsdk.SdkUser;

/**
 * 接入九游渠道
 */
public class CCPaySdk_NineGame extends ChannelSdk {

    public static final String TAG = CCPaySdk_NineGame.class.getSimpleName();

    /**
     * Listener from the most recent loginInner call; events 4 and 5 report to it, and each new
     * login replaces it.
     */
    private SdkLoginListener mSdkLoginListener;
    /**
     * Set by exitApp and called from event 15.
     */
    private SdkExitAppListener mSdkExitAppListener;

    /**
     * Builds the parameter map that init and login pass to the SDK. The CC_NINEGAME_CP_ID
     * meta-data value is parsed as an int and stored in a ParamInfo under the key "gameParams";
     * for example, meta-data 1234 gives game id 1234.
     */
    private SDKParams generaParams(Activity activity) {
        SDKParams params = new SDKParams();
        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(getMetaDataString
                (activity, "CC_NINEGAME_CP_ID")));
        params.put("gameParams", gameParamInfo);
        return params;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Whether init worked is reported later through events 1 and 2, which are only logged; a
        // missing activity is only logged here.
        try {
            UCGameSdk.defaultSdk().initSdk(activity, generaParams(activity));
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            Logger.i(TAG, "onCreate", "no Activity");
        }
    }

    @Override
    public void onCreate(Activity activity) {
        Logger.i(TAG, "onCreate");
        this.mActivity = activity;
        /**
         * 注册SDK 事件监听器
         * 游戏中如果想监听SDK各种事件，比如说：切换用户、退出SDK等等，必须要有这行代码，否者拿不到回调结果
         */
        UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
    }

    @Override
    protected void loginInner(Activity activity, boolean isLoginWithoutPlatformUI, SdkLoginListener l) {
        Logger.i(TAG, "login");
        this.mActivity = activity;
        // The login result is not returned by login(). It arrives later as event 4 or 5 and goes
        // to this stored listener; a call the channel refuses fails at once.
        this.mSdkLoginListener = l;
        try {
            UCGameSdk.defaultSdk().login(mActivity, generaParams(activity));
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            l.onLoginFail(e.toString());
        } catch (AliNotInitException e) {
            e.printStackTrace();
            l.onLoginFail(e.toString());
        }
    }

    @Override
    public void logout(Activity activity) {
        Logger.i(TAG, "logout");
        this.mActivity = activity;
        // Both failures are ignored. A successful logout shows up as event 14's sibling, event 13,
        // which clears mLogin and tells the inherited logout listener.
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }

    @Override
    protected void onLoginSuccess(SdkLoginListener l, SdkUser user) {
        // Unlike the cancel and fail hooks below, this hook calls l without a null check, so l
        // must be non-null.
        super.onLoginSuccess(l, user);
        Logger.i(TAG, "onLoginSuccess");
        mLogin = true;
        l.onLoginSuccess(user);
    }

    @Override
    protected void onLoginCancel(SdkLoginListener l) {
        Logger.i(TAG, "onLoginCancel");
        mLogin = false;
        if (l != null) {
            l.onLoginCancel();
        }
    }

    @Override
    protected void onLoginFail(SdkLoginListener l) {
        Logger.i(TAG, "onLoginFail");
        mLogin = false;
        if (l != null) {
            l.onLoginFail("登录失败");
        }
    }

    @Override
    protected void pay(Activity activity, SdkOrderInfo sdkOrder,
                       PlayUserInfo player, SdkPayListener l) {
        Logger.i(TAG, "pay");
        this.mActivity = activity;
        this.mOnPayListener = l;

        // Order fields map one-to-one onto the SDK's pay keys. The signature comes ready-made in
        // sdkOrder and is only labelled MD5, so nothing is signed here.
        SDKParams params = new SDKParams();
        params.put("callbackInfo", sdkOrder.ext);
        params.put("notifyUrl", sdkOrder.payResultNotifyUrl);
        params.put("amount", sdkOrder.orderAmount);
        params.put("cpOrderId", sdkOrder.transactionNo);
        params.put("accountId", sdkOrder.partnerUserId);
        params.put("signType", "MD5");
        params.put("sign", sdkOrder.signature);
        try {
            // The pay outcome is asynchronous. Only event 8, the user leaving the pay screen,
            // reaches mOnPayListener. A call the channel refuses is reported at once as 201.
            UCGameSdk.defaultSdk().pay(activity, params);
        } catch (IllegalArgumentException e) {
            Logger.i(TAG, e.toString());
            l.onPayResult(201, e.toString(), null);
        } catch (AliNotInitException e) {
            Logger.i(TAG, e.toString());
            l.onPayResult(201, e.toString(), null);
        } catch (AliLackActivityException e) {
            Logger.i(TAG, e.toString());
            l.onPayResult(201, e.toString(), null);
        }
    }

    @Override
    public void showFloating(Activity activity) {

    }

    @Override
    public void dismissFloating(Activity activity) {
    }

    @Override
    public void submitExtraData(PlayUserInfo data) {
        super.submitExtraData(data);
    }

    @Override
    protected void exitApp(Activity activity, SdkExitAppListener l) {
        // Called on event 15, or at once when the channel can't show its exit dialog. If the user
        // cancels (event 16), the listener is never called.
        this.mSdkExitAppListener = l;
        try {
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (AliNotInitException e) {
            l.onExitApp();
        } catch (AliLackActivityException e) {
            l.onExitApp();
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        // Refreshing the stored activity on resume keeps later SDK calls pointed at the activity
        // now in front.
        this.mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        /**
         * 注销SDK 事件监听器
         */
        UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
    }

    @Override
    public void killApp(Activity activity) {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void handleIntent(Activity activity, Intent intent) {
    }

    @Override
    public void requestPermission(int requestCode, OnPermissionsListener listener) {
        Logger.i(TAG, "requestPermission");
        // Grants at once without asking the user, so callers go on as if the permission were held.
        listener.onSuccess(requestCode);
    }

    @Override
    public void requestStoragePermission(Activity activity, int requestCode, OnPermissionsListener listener) {
    }

    @Override
    public void showDlgPrivacyAgreement(Activity activity, OnPrivacyAgreementListener l) {
        Logger.i(TAG, "showDlgPrivacyAgreement");
        // Agrees on the user's behalf at once; no dialog is shown.
        l.onAgree();
    }

    /**
     * 渠道实名认证
     *
     * @param activity         启动实名认证的会话
     * @param forceHideUI      是否强制不显示认证弹窗
     * @param callBackListener 实名认证回调
     */
    @Override
    public void startUserAuthentication
    (Activity activity, boolean forceHideUI, SdkAuthenticationListener callBackListener) {
    }

    /**
     * 启动客服中心
     *
     * @param context 调起客服中心的上下文
     * @param data    客服中心的data字段
     */
    @Override
    public void startCustomerServiceActivity
    (Context context, String data) {
    }

    @Override
    public void gotoWelfareActivity(Context context) {
    }

    @Override
    public void startActivityAndRebateActivity(Context context) {
    }

    @Override
    public void gotoWelfareGift(Context context) {
    }

    @Override
    public void gotoSystemMsgActivity(Context context) {
    }

    @Override
    public void setOnAuthenticationSuccessListener(SdkAuthenticationSuccessListener listener) {
    }

    @Override
    public void setUnderageLogoutOrKillAppListener(SdkUnderageLogoutOrKillAppListener listener) {
    }

    @Override
    public void notifyUnderageLogoutOrKillApp(Activity activity) {
    }

    /**
     * 渠道自绑定手机
     */
    @Override
    public void bindPhone(Activity activity) {
    }


    @Override
    public void cancelGameCountDownTimer() {
    }

    @Override
    public String getSdkVersionName() {
        // Same text as getSdkName.
        return "jiuyou";
    }

    @Override
    public String getSdkVersionPkg() {
        return "com.garnorio.sdk.jiuyou";
    }

    @Override
    public String getSdkName() {
        return "jiuyou";
    }

    @Override
    public String getWelfareCardPayActivityName() {
        // Callers get null because this channel names no welfare-card pay activity.
        return null;
    }

    @Override
    public void startHelpActivity(Context context, int from) {
    }

    /**
     * 接收SDK 事件监听器
     */
    private final SDKEventReceiver eventReceiver = new SDKEventReceiver() {
        /**
         * 初始化成功监听
         */
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Events 1 and 2 answer initSdk and are only logged; nothing here waits on them.
            Logger.i(TAG, "初始化成功");
        }

        /**
         * 初始化失败监听
         */
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            Logger.i(TAG, "初始化失败:" + msg);
        }

        /**
         * 登录成功监听
         */
        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            Logger.i(TAG, "登录成功,sid:" + sid);
            // The session id serves as both token and uid. The event is dropped if no login call
            // has stored a listener.
            if (mSdkLoginListener != null) {
                SdkUser sdkUser = new SdkUser();
                sdkUser.token = sid;
                sdkUser.uid = sid;
                mSdkLoginListener.onLoginSuccess(sdkUser);
            }
        }

        /**
         * 登录失败监听
         */
        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            Logger.i(TAG, "登录失败:" + msg);
            if (mSdkLoginListener != null) {
                // The SDK's message is passed through unchanged as the failure reason.
                mSdkLoginListener.onLoginFail(msg);
            }
        }

        /**
         *  创建订单成功事件
         */
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Order creation is only logged; the pay listener hears nothing until the user leaves
            // the pay screen.
            Logger.i(TAG, "onCreateOrderSucc");
        }

        /**
         * 退出订单支付界面事件
         */
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            Logger.i(TAG, "onPayUserExit");
            // Reports code 202 with the order id and the amount as text. Nothing is sent when the
            // SDK gives no order or no pay call has stored a listener.
            if (orderInfo != null && mOnPayListener != null) {
                mOnPayListener.onPayResult(202, orderInfo.getOrderId(), String.valueOf(orderInfo.getOrderAmount()));
            }
        }

        /**
         * 退出账号成功监听
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            Logger.i(TAG, "退出账号成功");
            // The login flag is cleared before the logout listener runs, so the listener already
            // sees the logged-out state.
            mLogin = false;
            if (mSdkLogoutListener != null) {
                mSdkLogoutListener.onLoginOut();
            }
        }

        /**
         * 退出账号失败监听
         */
        @Subscribe(event = 14)
        private void onLogoutFailed() {
            // A failed logout is only logged; mLogin keeps its value and no listener is told.
            Logger.i(TAG, "退出账号失败");
        }

        /**
         * SDK 退出监听
         */
        @Subscribe(event = 15)
        private void onExitSucc() {
            Logger.i(TAG, "SDK退出");
            // This is the only path from the SDK's exit flow to the exit listener; event 16 below
            // only logs.
            if (mSdkExitAppListener != null) {
                mSdkExitAppListener.onExitApp();
            }
        }

        /**
         * 放弃退出
         */
        @Subscribe(event = 16)
        private void onExitCanceled() {
            Logger.i(TAG, "放弃退出，继续游戏");
        }
    };

    private String getMetaDataString(Activity activity, String key) {
        // The empty default is returned when the package lookup fails or the app declares no
        // meta-data. A numeric manifest value is stored in the Bundle as a number, so
        // get(...).toString() yields its digits where getString would not.
        String ret = "";
        try {
            ApplicationInfo ai = activity.getPackageManager() .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                ret = bundle.get(key).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
