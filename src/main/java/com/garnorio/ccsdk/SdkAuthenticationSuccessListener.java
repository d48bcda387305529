package com.garnorio.ccsdk;

/**
 * Handed to the channel through setOnAuthenticationSuccessListener; the channels here call nothing on it.
 */
public interface SdkAuthenticationSuccessListener {
}
