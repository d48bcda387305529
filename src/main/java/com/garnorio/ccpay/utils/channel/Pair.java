/*
 * Immutable holder of two values of any types; ApkUtil returns a block with its file offset in
 * one.
 */
package com.garnorio.ccpay.utils.channel;

public final class Pair<A, B> {
    private final A mFirst;
    private final B mSecond;

    public Pair(A first, B second) {
        mFirst = first;
        mSecond = second;
    }

    public A getFirst() {
        return mFirst;
    }

    public B getSecond() {
        return mSecond;
    }
}
