/*
 * Reports whether the build's manufacturer string equals xiaomi, ignoring case.
 */
package com.lorvonix.whjkdatareceive.utils;

import android.os.Build;

public class DeviceUtils {
    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
