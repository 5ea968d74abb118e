package com.lorvonix.whjkdatareceive.utils;

import i.g0.d.g_2;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils {
    public static final Companion Companion;

    static {
        final g_2 companion = null;
        Companion = new Companion(companion);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final String formatDate(final int timeStamp) {
            final Date date = new Date(timeStamp * 1000L);
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            final String format = simpleDateFormat.format(date);
            return format;
        }
    }
}
