package com.dc.angry.utils.common;

import android.content.ContentResolver;
import android.content.Context;

import java.io.File;

/**
 * <pre>
 *     desc  : 缓存文件夹工具类
 * </pre>
 */
public class CachePathUtils {
    public static final String DC_ROOT = "DCANGRY";
    private static final String DC_HOTFIX_ROOT = "Hotfix";
    private static final String DC_LOG_ROOT = "Log";
    /**
     * Nested under the log folder, e.g. "Log/Cache" with the platform separator.
     */
    private static final String DC_LOG_CACHE_ROOT = DC_LOG_ROOT + File.separator + "Cache";
    private static final String DC_XCRASH_ROOT = "XCrash";
    private static final String DC_PICTURE_ROOT = "Picture";
    private static final String DC_DOWNLOAD_ROOT = "Download";



    private CachePathUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    private static Context getContext() {
        return Utils.getApp();
    }


    /**
     * 获取内部存储存放私有文件的路径
     *
     * @return cache path
     */
    public static String getInternalFilePath() {
        return getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取内部存储存放缓存的路径
     *
     * @return cache path
     */
    public static String getInternalCachePath() {
        return getContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * 获取外部存储存放缓存的路径
     *
     * @return cache path
     */
    public static String getExternalCachePath() {
        // Returns an empty string rather than null when storage is unavailable, permission is
        // missing, or the directory cannot be obtained; getCacheDirPath then uses internal storage.
        if (SDCardUtils.isSDCardEnableByEnvironment() && PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            File externalCacheDir = getContext().getExternalCacheDir();
            return externalCacheDir != null ? externalCacheDir.getAbsolutePath() + File.separator : "";
        } else {
            return "";
        }
    }

    public static String getCompanyRoot() {
        // The SD card path has no trailing separator, so one is added before DC_ROOT.
        String path = SDCardUtils.getSDCardPathByEnvironment() + File.separator + DC_ROOT + File.separator;
        // The returned path ends in a separator and is created as a directory.
        new File(path).mkdirs();
        return path;
    }

    /**
     * 获取热更新文件夹路径
     *
     * @return File path
     */
    public static String getHotfixDirPath() {
        return getCacheDirPath(DC_HOTFIX_ROOT);
    }

    /**
     * 获取热更新文件路径
     *
     * @param fileName 文件名
     * @return File path
     */
    public static String getHotfixFilePath(String fileName) {
        return getHotfixDirPath() + fileName;
    }

    public static String getLogDirPath() {
        return getCacheDirPath(DC_LOG_ROOT);
    }

    public static String getLogCacheDirPath() {
        return getCacheDirPath(DC_LOG_CACHE_ROOT);
    }

    /**
     * 获取xCrash日志根目录
     *
     * @return 缓存路径
     */
    public static String getCrashLogDirPath() {
        return getCacheDirPath(DC_XCRASH_ROOT);
    }

    /**
     * 获取图片缓存路径
     *
     * @return 缓存路径
     */
    public static String getPicCacheDirPath() {
        return getCacheDirPath(DC_PICTURE_ROOT);
    }

    /**
     * 获取图片缓存文件路径
     *
     * @param url 图片的url
     * @return 缓存文件路径
     */
    public static String getPicCacheFilePath(String url) {
        // The url is appended unchanged, so any slashes in it become subdirectories.
        return getPicCacheDirPath() + url;
    }

    public static String getDownloadDirPath() {
        return getCacheDirPath(DC_DOWNLOAD_ROOT);
    }

    private static String getCacheDirPath(String path) {
        // Internal storage is used exactly when write-external-storage permission is not granted.
        return getCacheDirPath(path, !PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    /**
     * 获取缓存目录
     *
     * @param isInternal 是否内置存储
     * @return 缓存路径
     */
    public static String getCacheDirPath(final String path, final boolean isInternal) {
        // The result always ends in a separator, e.g. internal cache "/data/.../cache/" plus "Log"
        // gives "/data/.../cache/Log/". Without external storage the internal cache is used.
        String base = isInternal ? "" : getExternalCachePath();
        String cachePath = (base.isEmpty() ? getInternalCachePath() : base) + path + File.separator;
        File file = new File(cachePath);
        // A plain file occupying the directory's name is removed so the directory can be created
        // in its place.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            // The mkdirs result is ignored; the path is returned whether or not the directory now
            // exists.
            file.mkdirs();
        }
        return cachePath;
    }

    public static String getDownloadFilePath(String fileName) {
        return getDownloadFilePath(fileName, false);
    }

    public static String getDownloadFilePath(String fileName, boolean isTemp) {
        // Temporary downloads use the same name with ".temp" appended, e.g. "a.zip" becomes
        // "a.zip.temp".
        String tmp = isTemp ? fileName+".temp" : fileName;
        return getDownloadDirPath() + tmp;
    }

    public static String getUrlFromRes(int id) {
        // Builds an android.resource URI from the package name and numeric resource id.
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + Utils.getApp().getPackageName() + "/" + id;
    }
}
