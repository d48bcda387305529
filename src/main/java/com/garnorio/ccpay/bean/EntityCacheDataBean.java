package com.garnorio.ccpay.bean;

/**
 * One host entry of the HttpDns list: the host's MD5 and its encoded IP.
 */
public class EntityCacheDataBean {
    public final String key;
    public final String value;

    public EntityCacheDataBean(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
