package com.lorvonix.whjkdatareceive.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.text.DecimalFormat;

public final class FloatFormatter {
    public static final Companion Companion;

    static {
        final DefaultConstructorMarker companion = null;
        Companion = new Companion(companion);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String formatOneDecimal(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.0");
            final String format = decimalFormat.format((Object) Float.valueOf(f));
            return format;
        }

        public final String formatTwoDecimals(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.00");
            final String format = decimalFormat.format((Object) Float.valueOf(f));
            return format;
        }

        public final String formatFourDecimals(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.0000");
            final String format = decimalFormat.format((Object) Float.valueOf(f));
            return format;
        }

        public final boolean isNullOrEmpty(final String str) {
            return str == null || str.length() == 0;
        }
    }
}
