/*
 * Fetches remote configuration and caches five string values in a private SharedPreferences file.
 * Each key name is both the JSON field name and the preferences key. The static getters return the
 * cached value, or a built-in default if that key has never been written. parseResult stores
 * values only when the reply reports success and holds a results object, and it returns ERROR in
 * every case.
 */
package com.garnorio.ccpay.network.protocols;

import android.content.Context;

import com.garnorio.ccpay.network.IProtocolListener;
import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.sdk.SDK;
import com.garnorio.ccpay.utils.HttpConstants;

import java.util.TreeMap;

import org.json.JSONObject;

public class ProtocolConfigLoadImpl extends ProtocolBase {

    private static final String FILE_NAME = "CONFIG_CCPLAYSDK_NET";

    /**
     * Unlike the other keys, this one is private and not final.
     */
    private static String H5_BASE = "H5_BASE";
    public static String USER_ANTI_ADDICT_SYSTEM = "USER_ANTI_ADDICT_SYSTEM";
    public static String USER_PARENT_2_SUPERVISE = "USER_PARENT_2_SUPERVISE";
    public static String CONTACT_US_URL = "CONTACT_US_URL";
    public static String USER_PRIVACY_URL = "USER_PRIVACY_URL";

    public ProtocolConfigLoadImpl(Context context, IProtocolListener protocolListener) {
        super(context, protocolListener);
        this.mActionName = "v3.config.nginxCacheLoad";
    }

    /**
     * The request sends no parameters besides those the base class adds.
     */
    @Override
    public void setupKeyValues(TreeMap<String, Object> mapParams) {
    }

    @Override
    public Object parseResult(JSONObject jsonObject) {
        try {
            // The reply for this action is nested under its action name.
            jsonObject = jsonObject.getJSONObject(mActionName);
            if (jsonObject.optBoolean("isSuccess")) {
                JSONObject data = jsonObject.optJSONObject("results");
                if (data != null) {
                    // optString gives an empty string for a missing field. That empty string is
                    // stored, and from then on the getter returns it instead of the default.
                    writeH5_BASE(SDK.getInstance().getApplication(), data.optString(H5_BASE));
                    writeUSER_ANTI_ADDICT_SYSTEM(SDK.getInstance().getApplication(), data.optString(USER_ANTI_ADDICT_SYSTEM));
                    writeUSER_PARENT_2_SUPERVISE(SDK.getInstance().getApplication(), data.optString(USER_PARENT_2_SUPERVISE));
                    writeCONTACT_US_URL(SDK.getInstance().getApplication(), data.optString(CONTACT_US_URL));
                    writeUSER_PRIVACY_URL(SDK.getInstance().getApplication(), data.optString(USER_PRIVACY_URL));
                    // This runs only after all five values are stored.
                    HttpConstants.setConstantApi("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR;
    }

    public final static String getH5_BASE(Context context) {
        // The default applies only while the key is absent from the preferences file.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(H5_BASE, "http://resource.vendor.example/sdk/purchase/#");
    }

    private final static void writeH5_BASE(Context context, String value) {
        // commit writes to disk on the calling thread; its boolean result is not checked.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(H5_BASE, value).commit();
    }

    public final static String getUSER_ANTI_ADDICT_SYSTEM(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(USER_ANTI_ADDICT_SYSTEM, "https://m.vendor.example/sdk-client/prevent-fatigue.html");
    }

    private final static void writeUSER_ANTI_ADDICT_SYSTEM(Context context, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(USER_ANTI_ADDICT_SYSTEM, value).commit();
    }

    public final static String getUSER_PARENT_2_SUPERVISE(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(USER_PARENT_2_SUPERVISE, "https://m.vendor.example/sdk-client/family-controls.html");
    }

    private final static void writeUSER_PARENT_2_SUPERVISE(Context context, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(USER_PARENT_2_SUPERVISE, value).commit();
    }

    public final static String getCONTACT_US_URL(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(CONTACT_US_URL, "https://resource.vendor.example/media/images/common/2019/11/28/1439-31-630/contact.html");
    }

    private final static void writeCONTACT_US_URL(Context context, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(CONTACT_US_URL, value).commit();
    }

    public final static String getUSER_PRIVACY_URL(Context context){
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(USER_PRIVACY_URL, "https://resource.vendor.example/media/packages/2021/05/17/1518-33-099/paySDK_privacy.html");
    }

    private final static void writeUSER_PRIVACY_URL(Context context, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(USER_PRIVACY_URL, value).commit();
    }
}
