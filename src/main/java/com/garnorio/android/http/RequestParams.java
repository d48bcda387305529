/*
 * Collects form fields in insertion order and renders them as a URL-encoded body.
 */
package com.garnorio.android.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form params of a request; toString gives the URL-encoded body.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps the put order in the body, and putting a key again replaces its value in
     * place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are form-encoded as UTF-8, so a space becomes + and & becomes %26.
            builder.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        return builder.toString();
    }
}
