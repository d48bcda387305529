package com.garnorio.ccpay.network;

/**
 * A result code (first) with its value or message (second).
 */
public class KeyValuePair<K, V> {
    public final K first;
    public final V second;

    public KeyValuePair(K first, V second) {
        this.first = first;
        this.second = second;
    }
}
