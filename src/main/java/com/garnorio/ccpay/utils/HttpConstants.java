package com.garnorio.ccpay.utils;

import android.text.TextUtils;

/**
 * Server addresses. The base URL is the system property BASE_URL_PROPERTY when set, else the
 * vendor's; a non-empty setConstantApi value replaces both.
 */
public class HttpConstants {

    public static final String BASE_URL_PROPERTY = "ccpay.baseUrl";

    private static final String DEFAULT_BASE_URL = "https://api.vendor.example";

    private static String sConstantApi = "";

    public static void setConstantApi(String api) {
        sConstantApi = api;
    }

    /**
     * Format taking the action name and the token.
     */
    public static String getBusApi() {
        String base = TextUtils.isEmpty(sConstantApi) ? System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) : sConstantApi;
        return base + "/bus/api?action=%s&token=%s";
    }

    public static String getDnsCheckApi() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null ? "https://d.example/tools/check" : base + "/tools/check";
    }
}
