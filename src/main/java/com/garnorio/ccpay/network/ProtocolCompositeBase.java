/*
 * Builds one request out of several child protocols and sends it as a single post. generateParams
 * asks each child in list order for its parameter object, gathers them under the children's action
 * names, and sets this object's combined action name and token. postRequest needs that step first,
 * because the URL uses the name and token it sets. A reply is parsed by every child in turn, and
 * the results go into one bean that the subclass supplies. A non-200 child result ends parsing
 * early, and the listener then gets a failure.
 */
package com.garnorio.ccpay.network;

import android.content.Context;
import android.util.Log;

import com.garnorio.android.http.RequestParams;
import com.garnorio.ccpay.utils.HttpConstants;
import com.garnorio.ccpay.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class ProtocolCompositeBase<T> extends ProtocolBase {

    private static final String TAG = ProtocolCompositeBase.class.getName();

    /**
     * Order matters: it sets the order of the action names and tokens, and the index given to
     * parseResult(int, T, Object).
     */
    protected List<ProtocolBase> protocolList = new ArrayList<ProtocolBase>();

    public ProtocolCompositeBase(Context context,IProtocolListener protocolListener) {
        super(context,protocolListener);
        // The action name stays empty until generateParams joins the children's names.
        this.mActionName = "";
    }

    public ProtocolCompositeBase(Context context,IProtocolListener protocolListener,ProtocolBase... protocolBases) {
        super(context,protocolListener);
        for (int i = 0;i < protocolBases.length;i++) {
            protocolList.add(protocolBases[i]);
        }
        this.mActionName = "";
    }

    protected void addProtocols(ProtocolBase... protocolBases) {
        for (int i = 0;i < protocolBases.length;i++) {
            protocolList.add(protocolBases[i]);
        }
    }

    /**
     * Left empty because a composite has no parameters of its own; all parameters come from the
     * children.
     */
    @Override
    public void setupKeyValues(TreeMap<String, Object> mapParams) {
    }

    @Override
    public JSONObject generateParams() {
        JSONObject result = new JSONObject();
        StringBuilder tokens = new StringBuilder();
        StringBuilder actionNames = new StringBuilder();

        try {
            // With children A (token t1) and B (token t2), the result is {A:{...}, B:{...}},
            // mActionName "A,B" and mToken MD5("t1&t2").
            for(int i = 0;i < protocolList.size();i++) {
                ProtocolBase protocolBase = protocolList.get(i);
                // A child's mToken is read only after its own generateParams call. Any exception
                // stops the loop, and the partial result is returned with mHasInitToken left
                // unchanged.
                JSONObject jsonObject = protocolBase.generateParams().getJSONObject(protocolBase.mActionName);
                result.put(protocolBase.mActionName, jsonObject);
                tokens.append(protocolBase.mToken);
                actionNames.append(protocolBase.mActionName);
                if (i + 1 < protocolList.size()) {
                    tokens.append("&");
                    actionNames.append(",");
                }
            }
            mActionName = actionNames.toString();
            mToken = MD5Util.string2MD5(tokens.toString());
            mHasInitToken = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        }
        return result;
    }

    @Override
    public String getSignature(JSONObject jsonObject) {
        if (!mHasInitToken) {
            Log.e(TAG,"Error : " + mActionName + "'s token is not inited");
        }
        return mToken;
    }

    @Override
    public void postRequest() {
        // This must run before getSignature and String.format, because it sets mActionName and
        // mToken.
        JSONObject jsonObject = generateParams();
        String signature = getSignature(jsonObject);
        String action = String.format(HttpConstants.getBusApi(),mActionName,signature);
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
                super.onSuccess(requestBean,response);
                if (mCancel) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Calls the composite's own parseResult, not one of the children's.
                    Object object = ProtocolCompositeBase.this.parseResult(jsonObject);
                    if (object == null) {
                        onFailure(-1,"数据解析出错");
                    } else {
                        KeyValuePair<Integer,Object> keyValuePair = (KeyValuePair<Integer,Object>) object;
                        if (keyValuePair != null && keyValuePair.first == 200) {
                            if (mListener != null) {
                                // Listener exceptions are caught here so they are not caught by
                                // the outer catch and reported as a failure after a success.
                                try {
                                    mListener.onSuccess(object);
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    Log.e(TAG, "Exception:" + message);
                                }
                            }
                        } else {
                            if (mListener != null) {
                                // A String in the second slot is passed on as the error message;
                                // anything else gets the generic "data parsing error" message.
                                if (keyValuePair.second != null && keyValuePair.second instanceof String) {
                                    onFailure(-1, (String) keyValuePair.second);
                                } else {
                                    onFailure(-1,"数据解析出错");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(-1,"数据解析出错");
                }
            }

            @Override
            public void onFailure(int state, String errorMsg) {
                // Every failure path in onSuccess also comes through here, so the mCancel check
                // applies to all of them.
                super.onFailure(state,errorMsg);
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
     * Called once per parse, so each reply fills a fresh bean.
     */
    protected abstract T createDataBean();

    protected abstract void parseResult(int index,T bean,Object result);

    @Override
    public Object parseResult(JSONObject jsonObject) {
        KeyValuePair<Integer, Object> keyValuePair;
        T bean = createDataBean();
        for (int i = 0; i < protocolList.size();i++) {
            try {
                ProtocolBase base = protocolList.get(i);
                keyValuePair = (KeyValuePair<Integer, Object>) base.parseResult(jsonObject);
                if (keyValuePair.first != 200) {
                    return keyValuePair;
                }
                parseResult(i, bean, keyValuePair.second);
            } catch (Exception e) {
                Log.i(TAG, "Exception:" + e.getMessage());
            }
        }
        return new KeyValuePair<>(200, bean);
    }
}
