/*
 * Decodes bytes as GBK text and trims the surrounding whitespace.
 */
package com.lorvonix.whjkdatareceive.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {

    public static String decodeGbk(byte[] temp) {
        String result = "";
        // Null input, like an unsupported charset below, yields an empty string rather than an
        // exception.
        if (temp == null) {
            return result;
        }
        try {
            // trim also strips trailing NUL padding, since NUL sorts below space.
            result = new String(temp, "GBK").trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
}
