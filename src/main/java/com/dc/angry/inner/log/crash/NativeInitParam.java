/*
 * Holds the settings passed to the native crash catcher: device and build facts from
 * android.os.Build, the app version and native library directory, log directory paths, and limits,
 * switches and callbacks. The constructor is private, so instances come only from the nested
 * Builder. The Builder sets the process name, the crash and ANR callbacks and the native-crash
 * switch. Its build() method also records whether the current process is the app's main process.
 * All other values keep their field defaults and are read through the getters.
 */
package com.dc.angry.inner.log.crash;

import android.os.Build;

import com.dc.angry.inner.log.crash.box.ICrashCallback;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.ProcessUtils;

/**
 * Parameters for configuring the native crash catcher.
 */
public class NativeInitParam {
    public static final String SDK_TAG = "dc_angry_sdk";
    public static final String CRASH_VERSION = "crash-1.0.0";

    /**
     * These initializers run each time an instance is constructed, so the device and app facts are
     * read when a Builder is created and again when build() replaces its instance.
     */
    public final int sdkVersion = Build.VERSION.SDK_INT;
    public final String releaseVersion = Build.VERSION.RELEASE;
    public final String manufacturer = Build.MANUFACTURER;
    public final String brand = Build.BRAND;
    public final String model = Build.MODEL;
    public final String fingerprint = Build.FINGERPRINT;
    public final String appVersionName = AppUtils.getAppVersionName();
    public final String nativeLibraryDir = AppUtils.getApplicationInfo().nativeLibraryDir;

    /**
     * The directory paths are resolved at construction time, not when the getters are called.
     */
    public final String logDirPath = CachePathUtils.getLogDirPath();
    public final String logCacheDirPath = CachePathUtils.getLogCacheDirPath();
    public final String crashLogDirPath = CachePathUtils.getCrashLogDirPath();

    /**
     * Only processName, crashCallback, anrCallback and enableNativeCrash have builder setters, so
     * every other tunable below keeps the default written here.
     */
    private int timeoutMs = 5000;
    private int retryCount = 3;
    private int stackFrameLimit = 128;
    /**
     * 262144 bytes is 256 KiB.
     */
    private long maxLogFileSize = 262144L;
    /**
     * Default taken from Helper at construction; setProcessName overwrites it.
     */
    private String processName = Helper.getDefaultProcessName();

    private boolean enableLogcat = true;
    private boolean enableBacktrace = true;
    private int logcatLines = 10;

    private int javaStackLimit = 50;
    private int nativeStackLimit = 50;
    private int logcatLimit = 200;

    private boolean enableJavaCrash = true;
    private boolean enableNativeCrash = true;
    private boolean enableAnr = true;

    private boolean enableDebug = false;
    private boolean enableDumpMaps = false;
    private int maxDumpFiles = 3;
    /**
     * These are regular expression strings: ".*Chrome.*" matches any thread name containing
     * "Chrome", and "(R|r)ender" accepts either capitalization.
     */
    private String[] ignoredThreadPatterns = {
        "^xcrash\\.sample$",
        "^Signal Catcher$",
        "^Jit thread pool$",
        ".*(R|r)ender.*",
        ".*Chrome.*"
    };

    private ICrashCallback crashCallback = null;

    /**
     * There is no setter; only build() changes this, setting it to false when the process is not
     * the main one.
     */
    private boolean enabledInCurrentProcess = true;

    /**
     * 是否启用信号处理器，默认启用
     */
    private boolean enableSignalHandler = true;
    /**
     * 是否启用ANR检测，默认启用
     */
    private boolean enableAnrDetector = true;
    /**
     * ANR超时时间，默认10
     */
    private int anrTimeoutSec = 10;
    /**
     * ANR Java栈限制，默认50
     */
    private int anrStackLimit = 50;
    /**
     * ANR栈深度，默认50
     */
    private int anrStackDepth = 50;
    private int anrLogcatLines = 200;

    private boolean enableAnrTrace = true;
    private boolean enableAnrDump = true;

    private ICrashCallback anrCallback = null;

    private NativeInitParam() {}

    public static class Builder {
        /**
         * The Builder mutates one instance directly, which it can do because a nested class may
         * write the outer class's private fields.
         */
        private NativeInitParam param = new NativeInitParam();

        public Builder setProcessName(String processName) {
            this.param.processName = processName;
            return this;
        }

        public Builder setCrashCallback(ICrashCallback crashCallback) {
            this.param.crashCallback = crashCallback;
            return this;
        }

        /**
         * 设置ANR回调
         */
        public Builder setAnrCallback(ICrashCallback callback) {
            this.param.anrCallback = callback;
            return this;
        }

        /**
         * 是否启用Native Crash捕获
         */
        public Builder setEnableNativeCrash(boolean enable) {
            this.param.enableNativeCrash = enable;
            return this;
        }

        /**
         * Hands out the instance built so far and compares the package name with the current
         * process name. For example, package "com.example.app" and process "com.example.app:push"
         * are not equal, so the result is marked disabled for this process.
         */
        public NativeInitParam build() {
            NativeInitParam ret = this.param;
            String mainProcessName = AppUtils.getAppPackageName();
            String currentProcessName = ProcessUtils.getCurrentProcessName();
            if (!mainProcessName.equals(currentProcessName)) {
                ret.enabledInCurrentProcess = false;
            }
            // A fresh instance is installed so that later setter calls cannot change the object
            // already returned. A second build() therefore starts again from the defaults.
            param = new NativeInitParam();
            return ret;
        }
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getStackFrameLimit() {
        return stackFrameLimit;
    }

    public long getMaxLogFileSize() {
        return maxLogFileSize;
    }

    public String getProcessName() {
        return processName;
    }

    public boolean isEnableLogcat() {
        return enableLogcat;
    }

    public boolean isEnableBacktrace() {
        return enableBacktrace;
    }

    public int getLogcatLines() {
        return logcatLines;
    }

    public int getJavaStackLimit() {
        return javaStackLimit;
    }

    public int getNativeStackLimit() {
        return nativeStackLimit;
    }

    public int getLogcatLimit() {
        return logcatLimit;
    }

    public boolean isEnableJavaCrash() {
        return enableJavaCrash;
    }

    public boolean isEnableNativeCrash() {
        return enableNativeCrash;
    }

    public boolean isEnableAnr() {
        return enableAnr;
    }

    public boolean isEnableDebug() {
        return enableDebug;
    }

    public boolean isEnableDumpMaps() {
        return enableDumpMaps;
    }

    public int getMaxDumpFiles() {
        return maxDumpFiles;
    }

    public String[] getIgnoredThreadPatterns() {
        return ignoredThreadPatterns;
    }

    public ICrashCallback getCrashCallback() {
        return crashCallback;
    }

    /**
     * Holds only the result of the process check made in build(); the value is never recomputed
     * afterwards.
     */
    public boolean isEnabledInCurrentProcess() {
        return enabledInCurrentProcess;
    }

    public boolean isEnableSignalHandler() {
        return enableSignalHandler;
    }

    public boolean isEnableAnrDetector() {
        return enableAnrDetector;
    }

    public int getAnrTimeoutSec() {
        return anrTimeoutSec;
    }

    public int getAnrStackLimit() {
        return anrStackLimit;
    }

    public int getAnrStackDepth() {
        return anrStackDepth;
    }

    public int getAnrLogcatLines() {
        return anrLogcatLines;
    }

    public boolean isEnableAnrTrace() {
        return enableAnrTrace;
    }

    public boolean isEnableAnrDump() {
        return enableAnrDump;
    }

    /**
     * Null unless setAnrCallback was called; it is kept separate from the crash callback.
     */
    public ICrashCallback getAnrCallback() {
        return anrCallback;
    }
}
