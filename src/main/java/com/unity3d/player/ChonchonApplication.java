/*
 * Forwards the application's lifecycle callbacks to the CCPaySdk singleton. On creation it also
 * turns on the SDK's settings for collecting IMEI/IMSI and MAC values.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.garnorio.ccpay.config.CCPayCollectionControl;
import com.garnorio.ccpay.sdk.CCPaySdk;

public class ChonchonApplication extends Application {
/*     在生命周期方法对应调用支付 SDK 的生命周期。 */

    @Override
    public void onCreate() {
        // The SDK is started first. The collection flags are switched on only after that.
        super.onCreate();
        // Chonchon SDK
        CCPaySdk.getInstance().onCreate(this);
        // 启用IMEI & IMSI 上传
        CCPayCollectionControl.setCollectionImeiAndImsiEnable(true);
        // 启用MAC上传
        CCPayCollectionControl.setCollectionMacEnable(true);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached before the SDK gets it, so the SDK sees an application that
        // already has a context.
        CCPaySdk.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CCPaySdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        CCPaySdk.getInstance().onTerminate();
    }
}
