package com.belbera.utils;

/**
 * Exceptions passed to logException are discarded and nothing is recorded.
 */
public class LogUtils {

    /** Intentionally does nothing. */
    public static void logException(Throwable throwable) {
    }
}
