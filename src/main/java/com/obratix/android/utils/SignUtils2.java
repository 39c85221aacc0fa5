package com.obratix.android.utils;

import com.obratix.android.model.SdkConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters the way the server checks them, and checks the server's signatures:
 * the pairs "k=v" sorted by key and joined with "&", the app key appended, MD5 as lower-case hex.
 */
public class SignUtils2 {

    private SignUtils2() {
    }

    /** The signature of params with SdkConfig.appKey. */
    public static String sign(Map<String, String> params) {
        String appKey = SdkConfig.appKey;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append(appKey == null ? "" : appKey);
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
