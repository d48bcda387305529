/*
 * Builds and sends one bus API request for a subclass. postRequest has generateParams gather the
 * subclass's key values, sorted by key, under mActionName and set mToken. It then formats the bus
 * URL with the action name and that token and posts the JSON as the single form field data. The
 * answer goes through the subclass's parseResult and becomes onSuccess or onFailure on mListener;
 * mCancel silences both of these, but not onStart or onFinish. encode and decode convert text to
 * and from upper-case hex.
 */
package com.garnorio.ccpay.network;

import android.content.Context;

import com.garnorio.android.http.RequestParams;
import com.garnorio.ccpay.utils.HttpConstants;
import com.garnorio.ccpay.utils.MD5Util;

import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the bus API. Its params go under its action name, and its token is the MD5 of
 * the action name followed by those params.
 */
public abstract class ProtocolBase {

    /**
     * Used when parseResult throws or returns anything other than a KeyValuePair, and its message
     * replaces any failure message that is not a String.
     */
    public static final KeyValuePair<Integer, Object> ERROR = new KeyValuePair<>(-1, "数据解析出错");

    protected Context mContext;
    protected IProtocolListener mListener;
    protected String mActionName;
    protected String mToken;
    protected boolean mHasInitToken;
    protected boolean mCancel;

    public ProtocolBase(Context context, IProtocolListener protocolListener) {
        mContext = context;
        mListener = protocolListener;
    }

    /**
     * The TreeMap sorts the params by key, so the token's input doesn't depend on the order in
     * which a subclass puts them.
     */
    public abstract void setupKeyValues(TreeMap<String, Object> mapParams);

    /**
     * Returns KeyValuePair(200, value) for a good answer; anything else is a failure.
     */
    public abstract Object parseResult(JSONObject jsonObject);

    public boolean isUseSynchronousMode() {
        return false;
    }

    public boolean isNeedHeader() {
        return true;
    }

    public JSONObject generateParams() {
        TreeMap<String, Object> map = new TreeMap<>();
        setupKeyValues(map);
        JSONObject params = new JSONObject(map);
        JSONObject result = new JSONObject();
        try {
            result.put(mActionName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The token is the hash of the action name joined to the params' JSON text, so action
        // login with {"a":1} hashes login{"a":1}.
        mToken = MD5Util.string2MD5(mActionName + params);
        mHasInitToken = true;
        return result;
    }

    /**
     * Ignores its argument and returns the token from generateParams, so it is null if
     * generateParams has not run.
     */
    public String getSignature(JSONObject jsonObject) {
        return mToken;
    }

    public void postRequest() {
        JSONObject jsonObject = generateParams();
        // The action name and the signature fill the bus API format in that order, and
        // generateParams has already run on the line above.
        String action = String.format(HttpConstants.getBusApi(), mActionName, getSignature(jsonObject));
        RequestParams requestParams = new RequestParams();
        requestParams.put("data", jsonObject.toString());
        HttpClientInst.getIns().post(mContext, action, requestParams, isUseSynchronousMode(), isNeedHeader(), new OnRequestAction<String>() {
            @Override
            public void onStart() {
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onFinish() {
                if (mListener != null) {
                    mListener.onFinish();
                }
            }

            @Override
            public void onSuccess(EntityRequestBean requestBean, String response) {
                super.onSuccess(requestBean, response);
                // mCancel is checked when the answer arrives, so setting it earlier drops both the
                // result and the failure.
                if (mCancel) {
                    return;
                }
                Object result = null;
                try {
                    // A body that is not JSON, or a parseResult that throws, leaves result null,
                    // which is then treated like ERROR.
                    result = parseResult(new JSONObject(response));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                KeyValuePair<?, ?> pair = result instanceof KeyValuePair ? (KeyValuePair<?, ?>) result : ERROR;
                // KeyValuePair(200, user) passes, and the listener gets the whole pair.
                // KeyValuePair(500, "busy") fails with "busy", and KeyValuePair(500, 3) fails with
                // ERROR's message.
                if (Integer.valueOf(200).equals(pair.first)) {
                    if (mListener != null) {
                        mListener.onSuccess(result);
                    }
                } else {
                    // Calls this action's own onFailure, so a refused answer reaches the listener
                    // with state -1, the same way an HTTP failure does, and mCancel is checked
                    // again.
                    onFailure(-1, pair.second instanceof String ? (String) pair.second : (String) ERROR.second);
                }
            }

            @Override
            public void onFailure(int state, String errorMsg) {
                super.onFailure(state, errorMsg);
                if (mCancel) {
                    return;
                }
                if (mListener != null) {
                    mListener.onFailure(state, errorMsg);
                }
            }
        });
    }

    /**
     * Stored IPs are kept as the upper-case hex of their UTF-8 bytes.
     */
    public static String encode(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // Two hex digits per byte, so "1.2" becomes 312E32.
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public static String decode(String text) {
        // Reads pairs of hex digits. A trailing odd digit is dropped, and a pair that is not hex
        // throws NumberFormatException.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
