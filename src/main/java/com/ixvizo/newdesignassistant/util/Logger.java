package com.ixvizo.newdesignassistant.util;

/**
 * Callers may log freely; every message is discarded without output.
 */
public class Logger {

    // Logging is disabled: both methods are no-ops.
    public static void logError(String message, Exception e) {
    }

    public static void log(String message) {
    }

}
