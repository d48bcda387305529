package com.garnorio.ccpay.utils.channel;

import java.io.File;

/**
 * Reads the channel that is written into an APK's Signing Block as its own id/value pair.
 */
public final class ChannelReader {

    /**
     * Id of the pair whose value is the channel, as UTF-8 text.
     */
    public static final int CHANNEL_BLOCK_ID = 0x63637061;

    private ChannelReader() {
    }

    /**
     * @return the channel, or null when the APK has none
     */
    public static ChannelInfo get(File apk) {
        String channel = PayloadReader.getString(apk, CHANNEL_BLOCK_ID);
        return channel == null ? null : new ChannelInfo(channel);
    }
}
