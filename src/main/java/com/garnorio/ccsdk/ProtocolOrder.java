/*
 * Builds the request that creates a purchase order through the "v3.ccsdk.createBuyOrder" action,
 * and turns the JSON reply into an SdkOrderInfo. The constructor stores the order and partner
 * values and sets mActionName. setGameAttrs adds one optional value. setupKeyValues copies every
 * stored value, plus the SDK version code, developer key and package id, into the parameter map
 * that ProtocolBase supplies. parseResult reads the reply object stored under the same action
 * name. setupKeyValues reads gameAttrs when it runs, so setGameAttrs only has an effect if it is
 * called before that.
 */
package com.garnorio.ccsdk;

import android.content.Context;

import com.garnorio.ccpay.network.IProtocolListener;
import com.garnorio.ccpay.network.KeyValuePair;
import com.garnorio.ccpay.network.ProtocolBase;
import com.garnorio.ccpay.sdk.SDK;
import com.garnorio.ccpay.utils.AppManager;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 请求创建订单
 */
public class ProtocolOrder extends ProtocolBase {

    /**
     * 我方订单号
     */
    private String mCpTransactionNo;

    /**
     * 我方售卖商品的id
     */
    private String mProductId;


    private String mProductName;


    private String mCustomAmount;


    private String mPartnerCode;


    /**
     * 唯一表示角色在我方的表示
     */
    private String mPartnerUserId;


    private String mPartnerUserToken;


    /**
     * 额外参数
     */
    private String mExt;

    /**
     * 我方服务器的订单参数,透传到我方服务器
     */
    private String gameAttrs;

    /**
     * The map is a TreeMap, so parameters leave in key order whatever the order of these puts. A
     * field that was never set goes in as a null value rather than being left out.
     */
    @Override
    public void setupKeyValues(TreeMap<String, Object> map) {
        map.put("sdk_versionCode", SDK.getInstance().getSdkVersionCode());
        map.put("developerKey", AppManager.getDeveloperKey(mContext));
        map.put("packageId", AppManager.getPackageId(mContext));
        map.put("cpTransactionNo", mCpTransactionNo);
        map.put("productId", mProductId);
        map.put("productName", mProductName);
        map.put("customAmount", mCustomAmount);
        map.put("partnerCode", mPartnerCode);
        map.put("partnerUserId", mPartnerUserId);
        map.put("partnerUserToken", mPartnerUserToken);
        map.put("partnerExt", mExt);
        map.put("gameAttrs", gameAttrs);
    }

    public void setGameAttrs(String gameAttrs) {
        this.gameAttrs = gameAttrs;
    }





    public ProtocolOrder(Context context, String cpTransactionNo, String productId, String productName,
                         String customAmount, String partnerCode, String partnerUserId, String partnerUserToken, String ext
            , IProtocolListener protocolListener) {
        super(context, protocolListener);
        mCpTransactionNo = cpTransactionNo;
        mProductId = productId;
        mProductName = productName;
        mCustomAmount = customAmount;
        mPartnerCode = partnerCode;
        mPartnerUserId = partnerUserId;
        mPartnerUserToken = partnerUserToken;
        mExt = ext;
        // The same string names the action sent and the key that parseResult looks up in the
        // reply, so changing it changes both.
        mActionName = "v3.ccsdk.createBuyOrder";
    }

    @Override
    public Object parseResult(JSONObject jObject) {
        try {
            // If the reply has no object under the action name, getJSONObject throws, and the
            // catch below returns ERROR.
            JSONObject resultObj = jObject.getJSONObject(mActionName);
            if (resultObj.getBoolean("isSuccess")) {
                JSONObject results = resultObj.getJSONObject("results");
                if (results != null) {
                    // A missing "orderInfo" throws and ends in ERROR. Fields read below with
                    // optString become "" when absent, so a partial order still produces an
                    // object.
                    JSONObject orderInfoObj = results.getJSONObject("orderInfo");
                    SdkOrderInfo orderInfo = new SdkOrderInfo();
                    orderInfo.packageTitle = orderInfoObj.optString("packageTitle");
                    orderInfo.productId = orderInfoObj.optString("productId");
                    orderInfo.productTitle = orderInfoObj.optString("productTitle");
                    orderInfo.orderAmount = orderInfoObj.optString("orderAmount");
                    orderInfo.transactionNo = orderInfoObj.optString("transactionNo");
                    // The reply key "extension" is stored as ext, and "orderID" below goes to
                    // orderId. The server's key spelling must match these strings exactly.
                    orderInfo.ext = orderInfoObj.optString("extension");
                    orderInfo.partnerUserId = orderInfoObj.optString("partnerUserId");

                    orderInfo.payResultNotifyUrl = orderInfoObj.optString("payResultNotifyUrl");
                    orderInfo.orderId = orderInfoObj.optString("orderID");
                    orderInfo.ts = orderInfoObj.optString("ts");
                    orderInfo.signature = orderInfoObj.optString("signature");
                    orderInfo.publicKey = orderInfoObj.optString("publicKey");
                    orderInfo.applyNo = orderInfoObj.optString("applyNo");
                    orderInfo.merchNo = orderInfoObj.optString("merchNo");
                    return new KeyValuePair<>(200, orderInfo);
                }
                return "";
            } else {
                // On failure the caller gets code -1 with the server message. If "msg" is absent,
                // getString throws and the result is ERROR instead.
                String msg = resultObj.getString("msg");
                return new KeyValuePair<>(-1, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ERROR;
    }

}
