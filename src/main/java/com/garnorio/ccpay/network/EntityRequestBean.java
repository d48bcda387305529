package com.garnorio.ccpay.network;

/**
 * The request that a response answers.
 */
public class EntityRequestBean {
    public final String url;

    public EntityRequestBean(String url) {
        this.url = url;
    }
}
