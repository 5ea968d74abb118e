/*
 * Turns a byte array into uppercase hexadecimal text, two characters per byte, with no separators.
 */
package com.lorvonix.whjkdatareceive.utils;

public class HexUtils {
    private static String HEX_CHARS = "0123456789ABCDEF";

    public static String toHexString(byte[] a) {
        String res = "";
        for (int i = 0; i < a.length; i++) {
            // Masking with 0xF0 before the shift stops sign extension, so byte -1 gives FF, and an
            // empty array gives an empty string.
            res += String.valueOf(HexUtils.HEX_CHARS.charAt((a[i] & 0xF0) >> 4))
                    + String.valueOf(HexUtils.HEX_CHARS.charAt(a[i] & 0xF));
        }
        return res;
    }
}
