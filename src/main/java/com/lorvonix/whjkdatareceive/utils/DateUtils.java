/*
 * Formats a Unix time in seconds as an eight-digit year-month-day string through the Companion
 * object, using the default time zone.
 */
package com.lorvonix.whjkdatareceive.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    public static final Companion Companion;

    static {
        Companion = new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String formatDate(final int timeStamp) {
            // Multiplying by 1000L widens to long first, so any int seconds value converts without
            // overflow; in UTC, 86400 formats as 19700102.
            final Date date = new Date(timeStamp * 1000L);
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            return simpleDateFormat.format(date);
        }
    }
}
