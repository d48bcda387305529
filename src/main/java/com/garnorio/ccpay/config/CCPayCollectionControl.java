package com.garnorio.ccpay.config;

/**
 * Which device ids the SDK may send in its request headers. Both are off until enabled.
 */
public class CCPayCollectionControl {

    private static volatile boolean sImeiAndImsiEnable;
    private static volatile boolean sMacEnable;

    public static void setCollectionImeiAndImsiEnable(boolean enable) {
        sImeiAndImsiEnable = enable;
    }

    public static boolean isCollectionImeiAndImsiEnable() {
        return sImeiAndImsiEnable;
    }

    public static void setCollectionMacEnable(boolean enable) {
        sMacEnable = enable;
    }

    public static boolean isCollectionMacEnable() {
        return sMacEnable;
    }
}
