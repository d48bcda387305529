package com.garnorio.ccpay.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

public class BuildPropertiesUtils {

    private static final String[] UI_VERSION_KEYS = {
            "ro.build.version.emui", "ro.miui.ui.version.name", "ro.build.version.opporom", "ro.vivo.os.version"
    };

    /**
     * The vendor's UI version, or the build's display id on a plain system. Never null.
     */
    public static String getSystemUiVersion() {
        for (String key : UI_VERSION_KEYS) {
            String value = SystemProperties.get(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }
}
