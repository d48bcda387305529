/*
 * Reports whether the device's network looks intercepted, meaning an HTTP proxy is configured or a
 * VPN transport is active. isIllegalNetwork combines both checks and turns any exception into
 * false.
 */
package com.garnorio.ccpay.utils.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.garnorio.ccpay.utils.Logger;

/**
 * http工具类
 */
public class HttpHelper {

    /**
     * 是否处于wifi代理模式
     *
     * @param context context
     * @return 是否代理
     */
    public static boolean isWifiProxy(Context context) {
        String proxyAddress;
        int proxyPort;
        // From API 14 the proxy is read from the http.proxyHost and http.proxyPort system
        // properties; older releases use the android.net.Proxy getters.
        boolean ICE_CREAM_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        if (ICE_CREAM_OR_GREATER) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port property becomes -1, which below means no proxy; a non-numeric value
            // throws NumberFormatException, which isIllegalNetwork catches.
            proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            proxyAddress = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
        }
        Logger.i("代理信息", "proxyAddress :" + proxyAddress + "prot : " + proxyPort);
        //代理不存在
        if (TextUtils.isEmpty(proxyAddress) || proxyPort == -1) {
            // Both a host and a port are needed; e.g. a host set with no port property gives port
            // -1 and returns false.
            return false;
        }
        //代理存在
        return true;
    }

    /**
     * 判断VPN
     *
     * @param context context
     * @return 结果
     */
    public static boolean isVpnOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean VERSION_23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // From API 23 the active network's capabilities are checked for the VPN transport; earlier
        // releases use the legacy TYPE_VPN network info.
        if (VERSION_23) {
            //检测VPN
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            //无活动网络时没有网络能力信息
            return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } else {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            // A VPN that is still connecting already counts as on.
            return info != null && info.isConnectedOrConnecting();
        }
    }


    /**
     * 是否为非法网络环境
     *
     * @param context context
     * @return 非法--可能发生了网络劫持
     */
    public static boolean isIllegalNetwork(Context context) {
        try {
            // If a proxy is found, VPN state is not queried.
            return isWifiProxy(context) || isVpnOn(context);
        } catch (Exception exception) {
            // A failing check, such as a malformed proxy port or a null ConnectivityManager,
            // reports a legal network instead of throwing to the caller.
            return false;
        }
    }
}
