package com.garnorio.ccpay.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's keys for the ccpay server, read from the manifest's meta-data; "" when absent.
 */
public class AppManager {

    public static String getDeveloperKey(Context context) {
        return getMetaData(context, "CC_DEVELOPER_KEY");
    }

    public static String getPackageId(Context context) {
        return getMetaData(context, "CC_PACKAGE_ID");
    }

    private static String getMetaData(Context context, String key) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A numeric value is stored as a number, so it is read with get, not getString.
            Object value = bundle == null ? null : bundle.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
