/*
 * Sends debug messages to Android Log through the Companion object when the current level is at
 * least the minimum. Both values start at 1, and level is private with no setter here, so log
 * passes the check on every call.
 */
package com.lorvonix.whjkdatareceive.utils;

import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Logger {
    private static final int MIN_LEVEL;
    /**
     * Only read in this class; a value below MIN_LEVEL would make log print nothing.
     */
    private static int level;
    public static final Companion Companion;

    static {
        MIN_LEVEL = 1;
        level = 1;
        Companion = new Companion(null);
    }

    public static final int getMinLevel() {
        return MIN_LEVEL;
    }

    public static final int getLevel() {
        return level;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void log(final String tag, final String msg) {
            if (getLevel() >= getMinLevel()) {
                // Messages go out at debug priority under the caller's tag.
                Log.d(tag, msg);
            }
        }

        public final int getMinLevel() {
            return Logger.getMinLevel();
        }

        public final int getLevel() {
            return Logger.getLevel();
        }
    }
}
