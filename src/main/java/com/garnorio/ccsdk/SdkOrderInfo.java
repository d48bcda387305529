package com.garnorio.ccsdk;

/**
 * An order created on the server (ProtocolOrder), handed on to the channel's pay.
 */
public class SdkOrderInfo {
    public String packageTitle;
    public String productId;
    public String productTitle;
    public String orderAmount;
    public String transactionNo;
    public String ext;
    public String partnerUserId;
    public String payResultNotifyUrl;
    public String orderId;
    public String ts;
    public String signature;
    public String publicKey;
    public String applyNo;
    public String merchNo;
}
