/*
 * Reads ID-value pairs from the APK Signing Block of an APK file and returns one entry's raw
 * bytes, or those bytes as UTF-8 text. getString calls get, get calls getAll, and getAll opens the
 * file read-only, asks ApkUtil for the block and its ID-value map, then closes the file. The file
 * is opened and parsed again on every call, and an IO or missing-signature failure comes back as
 * null.
 */
package com.garnorio.ccpay.utils.channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * APK Signing Block中的Payload部分读取工具类。<br/>
 * Payload部分在验证签名的时候是被忽略的，所以可以用来存储一些自定义数据。
 */
public final class PayloadReader {

    /**
     * Only static lookups are offered, so instances are blocked.
     */
    private PayloadReader() {
    }

    /**
     * 在Signing Block中获取指定id的String。
     *
     * @return 结果String，null表示没找到
     */
    public static String getString(File apk, int id) {
        byte[] data = get(apk, id);
        if (data == null) {
            return null;
        }
        try {
            // Java requires every platform to support UTF-8, so the catch below is not expected to
            // run.
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 在Signing Block中获取指定id的数据。
     */
    public static byte[] get(File apk, int id) {
        Map<Integer, ByteBuffer> map = getAll(apk);
        if (map == null) {
            return null;
        }
        ByteBuffer data = map.get(id);
        // A failed read and an absent id both give null, so callers cannot tell them apart.
        return data == null ? null : getBytes(data);
    }


    /**
     * 获取ByteBuffer中的bytes
     */
    private static byte[] getBytes(ByteBuffer buffer) {
        byte[] in = buffer.array();
        int arrayOffset = buffer.arrayOffset();
        // Copies only the bytes from position to limit, shifted by arrayOffset, so a slice that
        // shares a larger backing array returns just its own value; e.g. arrayOffset 8, position 0
        // and limit 4 copy in[8..12).
        return Arrays.copyOfRange(in, arrayOffset + buffer.position(), arrayOffset + buffer.limit());
    }

    /**
     * 读取APK Signing Block中所有的key value 键值对
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static Map<Integer, ByteBuffer> getAll(File apk) {
        RandomAccessFile apkRaf = null;
        FileChannel apkChannel = null;
        try {
            apkRaf = new RandomAccessFile(apk, "r");
            apkChannel = apkRaf.getChannel();
            // A SignatureNotFoundException from either ApkUtil call is caught below and reported
            // as null, like an IOException.
            ByteBuffer apkSign = ApkUtil.findApkSigningBlock(apkChannel).getFirst();
            return ApkUtil.findIdValues(apkSign);

        } catch (IOException e) {
            return null;
        } catch (SignatureNotFoundException e) {
            return null;
        } finally {
            // Closing sits in finally so the file handle is released whether the lookup succeeds
            // or throws; close errors are swallowed so they cannot replace the result.
            if (apkChannel != null) {
                try {
                    apkChannel.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            // Each close is null-checked because opening may fail before the channel or the file
            // is assigned.
            if (apkRaf != null) {
                try {
                    apkRaf.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }
}
