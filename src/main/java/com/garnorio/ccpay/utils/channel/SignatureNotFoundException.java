package com.garnorio.ccpay.utils.channel;

/**
 * The APK has no APK Signing Block.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
