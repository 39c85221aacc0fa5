package com.obratix.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text as UTF-8 without a checked exception.
 */
public final class UrlEncoder {

    private UrlEncoder() {
    }

    /** The UTF-8 URL encoding of value; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.printExceptionStackTrace(e);
            return value;
        }
    }
}
