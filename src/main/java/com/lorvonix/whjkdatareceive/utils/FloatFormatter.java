/*
 * Formats floats as strings with a fixed number of decimals through the Companion object, creating
 * a new DecimalFormat for each call, and also offers a null-or-empty string check.
 */
package com.lorvonix.whjkdatareceive.utils;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.text.DecimalFormat;

public final class FloatFormatter {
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

        public final String formatOneDecimal(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // The pattern pads with zeros and rounds half-even, so 2.25f gives 2.2 and 3f gives
            // 3.0; the decimal mark follows the default locale.
            return decimalFormat.format(Float.valueOf(f));
        }

        public final String formatTwoDecimals(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format(Float.valueOf(f));
        }

        public final String formatFourDecimals(float f) {
            final DecimalFormat decimalFormat = new DecimalFormat("0.0000");
            return decimalFormat.format(Float.valueOf(f));
        }

        public final boolean isNullOrEmpty(final String str) {
            // Only null and zero length count as empty, so a string of spaces is not.
            return str == null || str.length() == 0;
        }
    }
}
