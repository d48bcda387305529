/*
 * Holds the SDK's process-wide state in one eagerly made instance: the Application, which stays
 * null until CCPaySdk.attachBaseContext sets it, and a fixed version code.
 */
package com.garnorio.ccpay.sdk;

import android.app.Application;

/**
 * The SDK's process-wide state: the Application that CCPaySdk was started with.
 */
public class SDK {

    private static final SDK INSTANCE = new SDK();

    private static final int SDK_VERSION_CODE = 1;

    private Application mApplication;

    public static SDK getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Package-private, so only code in this package, such as CCPaySdk, sets it.
     */
    void setApplication(Application application) {
        mApplication = application;
    }

    public int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }
}
