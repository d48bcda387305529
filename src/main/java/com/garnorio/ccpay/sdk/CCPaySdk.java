/*
 * Defines the SDK entry points that the game calls. It implements the steps that go through the
 * ccpay server and leaves every channel step abstract, and getInstance creates one
 * CCPaySdk_NineGame on first use. The application hooks store the app in SDK and request the
 * remote config. login runs the channel's loginInner, then syncs the channel user with
 * ProtocolUser before answering the game. pay4OLGame creates an order with ProtocolOrder and
 * passes the server's order to the channel's pay, using mUser and mPlayUserInfo, which subclasses
 * set.
 */
package com.garnorio.ccpay.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccpay.network.KeyValuePair;
import com.garnorio.ccpay.network.SimpleIProtocolListener;
import com.garnorio.ccpay.network.protocols.ProtocolConfigLoadImpl;
import com.garnorio.ccsdk.OnPermissionsListener;
import com.garnorio.ccsdk.OnPrivacyAgreementListener;
import com.garnorio.ccsdk.ProtocolOrder;
import com.garnorio.ccsdk.ProtocolUser;
import com.garnorio.ccsdk.SdkAuthenticationListener;
import com.garnorio.ccsdk.SdkAuthenticationSuccessListener;
import com.garnorio.ccsdk.SdkExitAppListener;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkOrderInfo;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUnderageLogoutOrKillAppListener;
import com.garnorio.ccsdk.SdkUser;
import com.garnorio.ccsdk.UserInfo;

/**
 * The payment/login SDK as the game sees it. Login and pay go through the ccpay server here; the
 * rest is the channel's, implemented by the one channel of this build (CCPaySdk_NineGame).
 */
public abstract class CCPaySdk {

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    private static CCPaySdk sInstance;

    /**
     * The user synced with the server at the last login, or null.
     */
    protected UserInfo mUser;

    /**
     * The role info last submitted by the game.
     */
    protected PlayUserInfo mPlayUserInfo;

    public static synchronized CCPaySdk getInstance() {
        if (sInstance == null) {
            sInstance = new CCPaySdk_NineGame();
        }
        return sInstance;
    }

    /**
     * From here on SDK.getApplication() is the app.
     */
    public void attachBaseContext(Application application, Context base) {
        // SDK.getApplication stays null until this runs; base is not used.
        SDK.getInstance().setApplication(application);
    }

    /**
     * Requests the remote config, which ProtocolConfigLoadImpl caches for its getters.
     */
    public void onCreate(Application application) {
        // The listener ignores all callbacks, so nothing here reacts to the config load failing.
        new ProtocolConfigLoadImpl(application, new SimpleIProtocolListener() {}).postRequest();
    }

    /**
     * Hooks for a channel that needs them; this build's channel has nothing to do there.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }

    public void onTerminate() {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Logs in with the channel, then syncs the channel's user with the server (ProtocolUser). The
     * listener hears of the synced user, or of the failure of either step.
     */
    public void login(final Activity activity, boolean isLoginWithoutPlatformUI, final SdkLoginListener l) {
        // The wrapper takes the channel's result, so the game's listener l hears of a login only
        // after the server step.
        loginInner(activity, isLoginWithoutPlatformUI, new SdkLoginListener() {
            @Override
            public void onLoginSuccess(SdkUser user) {
                new ProtocolUser(activity, getSdkName(), user.uid, user.token, null, new SimpleIProtocolListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // The server's pair holds the synced UserInfo as second, and it goes with
                        // the game's listener to the subclass's onLoginSuccess.
                        CCPaySdk.this.onLoginSuccess(l, (UserInfo) ((KeyValuePair<?, ?>) result).second);
                    }

                    @Override
                    public void onFailure(int state, String errorMsg) {
                        // A channel login that worked but failed to sync still reports a login
                        // failure to the game.
                        CCPaySdk.this.onLoginFail(l);
                    }
                }).postRequest();
            }

            @Override
            public void onLoginFail(String msg) {
                CCPaySdk.this.onLoginFail(l);
            }

            @Override
            public void onLoginCancel() {
                // A cancel skips the server and goes straight to the subclass.
                CCPaySdk.this.onLoginCancel(l);
            }
        });
    }

    /**
     * Creates the order on the server (ProtocolOrder) for the logged-in user, with the role info
     * as its game attributes, and hands it to the channel's pay. A refused order reports 201 with
     * the server's message.
     */
    public void pay4OLGame(final Activity activity, String cpTransactionNo, String productId, String productName,
                           String productPrice, String ext, PlayUserInfo player, final SdkPayListener l) {
        // An explicit player takes priority. With null, the role info from the last
        // submitExtraData is used, and if neither is set the order has no game attributes.
        final PlayUserInfo info = player != null ? player : mPlayUserInfo;
        ProtocolOrder order = new ProtocolOrder(activity, cpTransactionNo, productId, productName, productPrice, getSdkName(),
                mUser == null ? null : mUser.partnerUserId, mUser == null ? null : mUser.token, ext, new SimpleIProtocolListener() {
            @Override
            public void onSuccess(Object result) {
                // The server's order is the pair's second, and the role info chosen above goes
                // with it to the channel.
                pay(activity, (SdkOrderInfo) ((KeyValuePair<?, ?>) result).second, info, l);
            }

            @Override
            public void onFailure(int state, String errorMsg) {
                // A refused order and an HTTP failure both report code 201 with the message and no
                // order, so the original state is not passed on.
                l.onPayResult(201, errorMsg, null);
            }
        });
        if (info != null) {
            // Must be set before postRequest, because the params are gathered when the request is
            // posted.
            order.setGameAttrs(info.toString());
        }
        order.postRequest();
    }

    public void exitApp(Activity activity, boolean flag, SdkExitAppListener l) {
        // The flag is ignored, so both overloads reach the channel's exitApp.
        exitApp(activity, l);
    }

    public abstract void init(Activity activity);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void handleIntent(Activity activity, Intent intent);

    /**
     * The channel's own login. Its listener is login's wrapper, not the game's.
     */
    protected abstract void loginInner(Activity activity, boolean isLoginWithoutPlatformUI, SdkLoginListener l);

    /**
     * Called with the game's listener and the server's synced user once the sync succeeds.
     */
    protected abstract void onLoginSuccess(SdkLoginListener l, SdkUser user);

    protected abstract void onLoginCancel(SdkLoginListener l);

    protected abstract void onLoginFail(SdkLoginListener l);

    public abstract boolean isLogin();

    public abstract void logout(Activity activity);

    public abstract void setOnLoginOutListener(SdkLogoutListener listener);

    /**
     * Called only after the server accepted the order, with the server's order and the chosen role
     * info.
     */
    protected abstract void pay(Activity activity, SdkOrderInfo sdkOrder, PlayUserInfo player, SdkPayListener l);

    public abstract void submitExtraData(PlayUserInfo data);

    protected abstract void exitApp(Activity activity, SdkExitAppListener l);

    public abstract void killApp(Activity activity);

    public abstract void showFloating(Activity activity);

    public abstract void dismissFloating(Activity activity);

    public abstract void requestPermission(int requestCode, OnPermissionsListener listener);

    public abstract void requestStoragePermission(Activity activity, int requestCode, OnPermissionsListener listener);

    public abstract void showDlgPrivacyAgreement(Activity activity, OnPrivacyAgreementListener l);

    public abstract void startUserAuthentication(Activity activity, boolean forceHideUI, SdkAuthenticationListener callBackListener);

    public abstract void startCustomerServiceActivity(Context context, String data);

    public abstract void gotoWelfareActivity(Context context);

    public abstract void startActivityAndRebateActivity(Context context);

    public abstract void gotoWelfareGift(Context context);

    public abstract void gotoSystemMsgActivity(Context context);

    public abstract void setOnAuthenticationSuccessListener(SdkAuthenticationSuccessListener listener);

    public abstract void setUnderageLogoutOrKillAppListener(SdkUnderageLogoutOrKillAppListener listener);

    public abstract void notifyUnderageLogoutOrKillApp(Activity activity);

    public abstract void bindPhone(Activity activity);

    public abstract void cancelGameCountDownTimer();

    public abstract String getSdkVersionName();

    public abstract String getSdkVersionPkg();

    /**
     * Sent to the server as the channel name with both the login sync and the order.
     */
    public abstract String getSdkName();

    public abstract String getWelfareCardPayActivityName();

    public abstract void startHelpActivity(Context context, int from);
}
