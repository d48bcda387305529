/*
 * Sends the partner code, partner user id and partner token to the "v3.ccsdk.syncLogin" action,
 * and maps the reply to a UserInfo. The constructor stores the values and sets the action name.
 * setupKeyValues sends them, and parseResult reads the reply object stored under that action name.
 */
package com.garnorio.ccsdk;

import android.content.Context;
import android.text.TextUtils;

import com.garnorio.ccpay.network.IProtocolListener;
import com.garnorio.ccpay.network.KeyValuePair;
import com.garnorio.ccpay.network.ProtocolBase;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 *  游戏服务器登入时通过用户的合作方ID与合作方Token取用户信息的数据交互
 */
public class ProtocolUser extends ProtocolBase {
    private String mPartnerCode;

    /**
     * 唯一表示角色在我方的表示
     */
    private String mPartnerUserId;

    /**
     * 合作方的token
     */
    private String mPartnerUserToken;

    /**
     * 额外参数，为空时不上传。
     */
    private String mExtParam;

    public ProtocolUser(Context context, String partnerCode, String partnerUserId, String partnerUserToken, String extParam, IProtocolListener protocolListener) {
        super(context, protocolListener);
        mPartnerCode = partnerCode;
        mPartnerUserId = partnerUserId;
        mPartnerUserToken = partnerUserToken;
        mExtParam = extParam;
        mActionName = "v3.ccsdk.syncLogin";
    }

    @Override
    public Object parseResult(JSONObject jObject) {
        try {
            // A missing action object or "isSuccess" flag throws, and the method falls through to
            // return ERROR.
            JSONObject resultObj = jObject.getJSONObject(mActionName);
            if (resultObj.getBoolean("isSuccess")) {
                JSONObject results = resultObj.getJSONObject("results");
                if (results != null) {
                    UserInfo userInfo = new UserInfo();
                    // The user fields are read directly from "results", with no nested object. Any
                    // that are absent become "".
                    userInfo.uid = results.optString("user_id");
                    userInfo.token = results.optString("authorization_token");
                    userInfo.userName = results.optString("username");
                    userInfo.displayName = results.optString("display_name");
                    userInfo.phone = results.optString("phone");
                    userInfo.partnerUserId = results.optString("partnerUserId");
                    return new KeyValuePair<>(200, userInfo);
                }
                return "";
            } else {
                // A failure yields code -1 with the server text. A failure reply without "msg"
                // throws instead and ends as ERROR.
                String msg = resultObj.getString("msg");
                return new KeyValuePair<>(-1, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR;
    }

    @Override
    public void setupKeyValues(TreeMap<String, Object> map) {
        map.put("partnerCode", mPartnerCode);
        map.put("partnerUserId", mPartnerUserId);
        map.put("partnerUserToken", mPartnerUserToken);
        // An ext value that is null or "" is left out of the map entirely, not sent as empty.
        if (!TextUtils.isEmpty(mExtParam)) {
            map.put("extParam", mExtParam);
        }
    }

}
