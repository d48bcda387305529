package com.garnorio.ccpay.utils.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;

/**
 * 渠道辅助类
 */
public class ChannelHelper {

    /**
     * Reads the channel from the installed com.garnorio.market package, not from the calling app. If
     * that package is missing, or anything fails, this returns an empty string.
     */
    public static String getChannel(Context context) {
        try {
            String apkDir = getAppApkDir(context, "com.garnorio.market");
            if (!TextUtils.isEmpty(apkDir)) {
                ChannelInfo channelInfo = ChannelReader.get(new File(apkDir));
                return channelInfo != null ? channelInfo.getChannel() : "";
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * 获取指定应用的apk文件路径
     */
    private static String getAppApkDir(Context context, String packageName) {
        // Stays empty when the package is not installed, which getChannel treats as having no
        // channel.
        String apkFilePath = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            apkFilePath = appInfo.sourceDir;
            return apkFilePath;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apkFilePath;
    }
}
