/*
 * Immutable holder for a channel name, set once in the constructor.
 */
package com.garnorio.ccpay.utils.channel;

public class ChannelInfo {
    private final String mChannel;

    public ChannelInfo(String channel) {
        mChannel = channel;
    }

    public String getChannel() {
        return mChannel;
    }
}
