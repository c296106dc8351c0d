package com.dc.angry.utils.log;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.utils.log.api.ILogCapture;
import com.dc.angry.utils.log.api.ILogger;

/**
 * Static entry point for logging: console output goes through one ConsoleLog, created on first
 * use, and code logs are handed to the capture when one is set.
 */
public final class Agl {

    /**
     * logger is created lazily under the class lock; logCapture stays null until setLogCapture is
     * called.
     */
    private static ILogger logger;
    private static ILogCapture logCapture;

    private Agl() {
    }

    public static void setLogCapture(ILogCapture capture) {
        // null removes the capture, after which logCode does nothing.
        logCapture = capture;
    }

    /**
     * ConsoleLog reads the app's debug flag when built, so it is created on the first log call
     * rather than when this class loads.
     */
    private static synchronized ILogger getLogger() {
        // Created once; later calls reuse the same instance.
        if (logger == null) {
            logger = new ConsoleLog();
        }
        return logger;
    }

    public static void d(String msg, Object... args) {
        getLogger().d(msg, args);
    }

    /**
     * The message and its arguments are built only when the console logs, i.e. in debug mode.
     */
    public static void d(Func0<Tuple2<String, Object[]>> arg) {
        getLogger().d(arg);
    }

    public static void e(String msg, Object... args) {
        getLogger().e(msg, args);
    }

    public static void w(String msg, Object... args) {
        getLogger().w(msg, args);
    }

    public static void lm(String msg, Object... args) {
        getLogger().lm(msg, args);
    }

    /**
     * Goes only to the capture; nothing happens while no capture is set.
     */
    public static void logCode(String msg, Object... args) {
        // The message and args are passed through unformatted; the capture decides what to do with
        // them.
        if (logCapture != null) {
            logCapture.logCode(msg, args);
        }
    }
}
