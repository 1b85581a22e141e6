/*
 * Sends the SDK's log lines through a java.util.logging logger to a single handler that writes to
 * logcat. The logger lets every level through, so the handler's level alone filters what reaches
 * logcat. d, w and e log at FINE, WARNING and SEVERE.
 */
package com.fentavio.ads.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * The SDK's log. Lines go through a java.util.logging logger to its own handler, which writes them
 * to logcat; the handler's level, set by MobileAds.setLogLevel, decides what gets through.
 */
public final class ASLog {
    private static final String TAG = "FentaVioAds";
    private static final Logger LOGGER = Logger.getLogger("com.fentavio.ads");
    private static final Handler SDK_HANDLER = new LogcatHandler();

    static {
        // Stops records from also reaching the parent handlers, such as a console handler on the
        // root logger, so no line is printed twice.
        LOGGER.setUseParentHandlers(false);
        // The logger passes every record on; filtering is left to the handler's level, which
        // setSdkHandlerLevel can change.
        LOGGER.setLevel(Level.ALL);
        LOGGER.addHandler(SDK_HANDLER);
    }

    private ASLog() {
    }

    public static void d(String message) {
        LOGGER.log(Level.FINE, message);
    }

    public static void w(String message) {
        LOGGER.log(Level.WARNING, message);
    }

    public static void e(String message) {
        LOGGER.log(Level.SEVERE, message);
    }

    public static void setSdkHandlerLevel(Level level) {
        SDK_HANDLER.setLevel(level);
    }

    private static class LogcatHandler extends Handler {
        @Override
        public void publish(LogRecord record) {
            // isLoggable checks the record against the handler's level and any filter set on it.
            if (!isLoggable(record)) {
                return;
            }
            // Maps levels by their numbers: SEVERE (1000) goes to Log.e, WARNING (900) to Log.w,
            // INFO (800) to Log.i, and anything lower, such as FINE (500), to Log.d.
            int level = record.getLevel().intValue();
            if (level >= Level.SEVERE.intValue()) {
                Log.e(TAG, record.getMessage());
            } else if (level >= Level.WARNING.intValue()) {
                Log.w(TAG, record.getMessage());
            } else if (level >= Level.INFO.intValue()) {
                Log.i(TAG, record.getMessage());
            } else {
                Log.d(TAG, record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }
}
