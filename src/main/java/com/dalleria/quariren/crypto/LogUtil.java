/*
 * Holds two character helpers and a set of logging entry points whose bodies are empty, so calls
 * to those return at once and write nothing.
 */
package com.dalleria.quariren.crypto;

public final class LogUtil {
    private static final String TAG = "lumen";

    /**
     * Maps value to its lowercase digit character for radix 2..36, or to '\0' when value is
     * negative, not below radix, or the radix is out of range; forDigit(11, 16) gives 'b', and
     * forDigit(5, 4) gives '\0'.
     */
    public static char forDigit(final int value, final int radix) {
        char digit;
        if (value >= radix || value < 0) {
            digit = '\0';
        }
        else {
            if (radix >= 2 && radix <= 36) {
                if (value < 10) {
                    digit = (char)(value + 48);
                }
                else {
                    return (char)(value + 97 - 10);
                }
            }
            else {
                digit = '\0';
            }
        }
        return digit;
    }

    public static void logDebug(final String message) {
    }

    public static void logDebugTagged(final String tag, final String message) {
    }

    public static void logBytes(final String message, final byte[] data) {
    }

    public static void logBytesRange(final String message, final byte[] data, final int offset, final int length) {
    }

    public static void logData(final byte[] data) {
    }

    /**
     * True for C0 controls up to U+001F, DEL, and the C1 range U+0080..U+009F; '\n' gives true,
     * while ' ' and 'é' give false.
     */
    public static boolean isControlChar(final char c) {
        boolean b = false;
        if (c <= '\u009f') {
            if (c <= '\u001f' || c >= '\u007f') {
                b = true;
            }
        }
        return b;
    }
    
    public static void log(final String message) {
    }

    public static void logInfo(final String message) {
    }

    public static void logInfo(final String tag, final String message) {
    }

    public static void logTagged(final String tag, final byte[] data) {
    }

    public static void logWarning(final String message) {
    }

    public static void logTagged(final String tag, final String message) {
    }

    public static void logError(final String message) {
    }

    public static void logError(final String tag, final String message) {
    }
}
