package com.garnorio.ccpay.sdk;

import android.app.Activity;

import com.garnorio.ccpay.bean.PlayUserInfo;
import com.garnorio.ccsdk.SdkLoginListener;
import com.garnorio.ccsdk.SdkLogoutListener;
import com.garnorio.ccsdk.SdkPayListener;
import com.garnorio.ccsdk.SdkUser;
import com.garnorio.ccsdk.UserInfo;

/**
 * State shared by the channel implementations: the current activity, the login flag and the
 * listeners that the channel's events report to.
 */
public abstract class ChannelSdk extends CCPaySdk {

    protected Activity mActivity;
    protected boolean mLogin;
    protected SdkPayListener mOnPayListener;
    protected SdkLogoutListener mSdkLogoutListener;

    @Override
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps the user synced with the server; its partner user goes with the next order.
     */
    @Override
    protected void onLoginSuccess(SdkLoginListener l, SdkUser user) {
        mUser = (UserInfo) user;
    }

    @Override
    public boolean isLogin() {
        return mLogin;
    }

    @Override
    public void setOnLoginOutListener(SdkLogoutListener listener) {
        mSdkLogoutListener = listener;
    }

    @Override
    public void submitExtraData(PlayUserInfo data) {
        mPlayUserInfo = data;
    }
}
