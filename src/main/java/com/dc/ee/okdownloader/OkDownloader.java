/*
 * Downloads a URL into a local file asynchronously with OkHttp, reports progress, success or
 * failure to a listener, and returns a handle that can stop the transfer. The directory check and
 * parent-folder creation run on the calling thread and report failures there. The request is then
 * enqueued, and the response callback runs on an OkHttp thread, checks the status and copies the
 * body into the file chunk by chunk. Cancelling sets a flag that the returned handle and the
 * callback share, checked before each read.
 */
package com.dc.ee.okdownloader;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkDownloader {
    /**
     * Created lazily by get(); every later caller of get() receives the same instance.
     */
    private static OkDownloader okDownloader;

    private OkDownloader() {

    }

    public static OkDownloader get() {
        if (okDownloader == null) {
            okDownloader = new OkDownloader();
        }
        return okDownloader;
    }

    /**
     * One client for every download of the instance, so all requests share its dispatcher and
     * connection pool.
     */
    private final OkHttpClient okHttpClient=new OkHttpClient();

    /**
     * 下载文件
     *
     * @param directory         要保存到此文件夹
     * @param fileName          保存的文件名，可以包含文件夹（例如："imei/base.cfg"  目录的最后一级都代表文件名，即使它可能不包含文件扩展名）
     * @param url               下载链接
     * @param saveFileBufferLen 单次循环读取流时，可以指定缓冲区大小，如果值未处于4Kb-4Mb之间，统一并强行为1M
     * @param downloadListener  下载的进度监听
     * @return 返回一个 OnDownloadCancel 类型的接口的实例，该实例可以取消本次下载。
     */
    public OnDownloadCancel download(String directory, String fileName, String url, int saveFileBufferLen, OnDownloadListener downloadListener) {
        // A one-element array lets the anonymous cancel handle and the response callback share a
        // mutable flag held in a local that must stay effectively final.
        final boolean[] isCancel = new boolean[]{false};
        OnDownloadCancel onDownloadCancel = new OnDownloadCancel() {
            @Override
            public void cancel() {
                isCancel[0] = true;
            }
        };
        // The target directory must already exist. On this and every early failure the handle is
        // still returned, and calling cancel on it has no effect.
        if (!(new File(directory).isDirectory())) {
            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.DIRECTORY_NOT_A_DIRECTORY));
            return onDownloadCancel;
        }

        // fileName may hold subfolders: directory "/sdcard/dl" with fileName "imei/base.cfg" gives
        // parent "/sdcard/dl/imei", which is created below if missing.
        File file = new File(directory, fileName);
        boolean isDirectoryPrepared;

        try {
            File dir = file.getParentFile();
            if (dir != null) {
                if (dir.exists()) {
                    isDirectoryPrepared = dir.isDirectory();
                } else {
                    isDirectoryPrepared = dir.mkdirs();
                }
            } else {
                isDirectoryPrepared = false;
            }
        } catch (SecurityException e) {
            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.SECURITY_FAILED, e));
            return onDownloadCancel;
        }

        if (!isDirectoryPrepared) {
            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_TO_CREATE_DIRECTORY));
            return onDownloadCancel;
        }
        try {
            // Request.Builder.url throws IllegalArgumentException for a URL that is not HTTP or
            // HTTPS; the outer catch reports it as FAILED_WHEN_INITIAL.
            Request request = new Request.Builder().url(url).build();
            // enqueue returns at once, so download returns the handle before any data arrives.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_REQUEST, e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only status 200 counts; a 204 or 206, for example, is reported as
                    // CODE_NOT_404_BUT_ERROR. The code can still be read after close.
                    if (response.code() != 200) {
                        response.close();
                        if (response.code() == 404) {
                            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.CODE_404_CONTENT_NOT_FOUND));
                        } else {
                            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.CODE_NOT_404_BUT_ERROR));
                        }
                        Log.d("log_from_" + getClass().getName(), "onResponse: code = " + response.code());
                        return;
                    }
                    final ResponseBody body = response.body();
                    if (body == null) {
                        downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.NULL_RESPONSE_BODY));
                        return;
                    }
                    // Sizes from 4096 to 4194304 bytes are kept as given; anything outside falls
                    // back to 1048576, so 2048 or 8388608 both give a 1 MiB buffer.
                    final byte[] buffer = new byte[saveFileBufferLen < 4 * 1024 || saveFileBufferLen > 4 * 1024 * 1024 ? 1024 * 1024 : saveFileBufferLen];//如果不合法，可用一个默认值填充为1M
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                        input = body.byteStream();
                        // contentLength is -1 when the server sends no length, and that value
                        // reaches onDownloading as max.
                        long overall = body.contentLength();
                        long completed = 0;
                        int len;
                        // Opening the stream creates or truncates the file; if that fails,
                        // FileNotFoundException maps to FAILED_TO_CREATE_FILE.
                        output = new FileOutputStream(file);
                        // The flag is checked before each read, so a cancel stops the copy after
                        // the current chunk is written. A cancel made before the response arrived
                        // ends the loop before the first read.
                        while (!isCancel[0] && (len = input.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                            completed += len;
                            downloadListener.onDownloading(completed, overall);
                        }
                        // A cancelled download reports failure and leaves the bytes written so far
                        // in the file.
                        if (isCancel[0]) {
                            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.DOWNLOAD_CANCELLED));
                            return;
                        }
                        downloadListener.onDownloadSuccess(file.getAbsolutePath());
                    } catch (FileNotFoundException e) {
                        downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_TO_CREATE_FILE, e));
                    } catch (SecurityException e) {
                        downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.SECURITY_FAILED, e));
                    } catch (Exception e) {
                        downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_DOWNLOADING, e));
                    } finally {
                        // Close errors are only printed, so they do not change the result already
                        // reported.
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            downloadListener.onDownloadFailed(new DownloadEx(DownloadEx.FailedReason.FAILED_WHEN_INITIAL, e));
        }
        return onDownloadCancel;
    }

    public interface OnDownloadCancel {
        void cancel();
    }

    /**
     * Failures found before enqueue arrive on the caller's thread; onDownloading,
     * onDownloadSuccess and later failures arrive on an OkHttp thread.
     */
    public interface OnDownloadListener {
        void onDownloading(long progress, long max);

        void onDownloadSuccess(String filePath);

        void onDownloadFailed(DownloadEx downloadEx);
    }

    /**
     * Carries a FailedReason and an optional cause; this class hands it to onDownloadFailed and
     * never throws it.
     */
    public static class DownloadEx extends RuntimeException {
        public enum FailedReason {
            FAILED_WHEN_INITIAL("failed to create OkHttpClient request"),
            FAILED_WHEN_REQUEST("failed when request"),
            FAILED_WHEN_DOWNLOADING("failed when downloading content"),
            DOWNLOAD_CANCELLED("download been canceled"),

            DIRECTORY_NOT_A_DIRECTORY("saving path not exists OR not a directory"),
            FAILED_TO_CREATE_DIRECTORY("failed to create directory"),
            FAILED_TO_CREATE_FILE("failed to create file"),
            SECURITY_FAILED("file or directory operates failed due to security check"),

            CODE_404_CONTENT_NOT_FOUND("HTTP 404 Not Found"),
            CODE_NOT_404_BUT_ERROR("HTTP ERROR(not 404)"),
            NULL_RESPONSE_BODY("null response body");
            private String reasonString;

            FailedReason(String reasonString) {
                this.reasonString = reasonString;
            }

            public String getReasonString() {
                return reasonString;
            }
        }

        final FailedReason reason;

        @Override
        public String getMessage() {
            // Without a cause the internal part reads "null", for example "Failed Reason:
            // CODE_404_CONTENT_NOT_FOUND HTTP 404 Not Found, Internal Reason: null"; with a cause
            // it is the cause's toString().
            return "Failed Reason: " + reason + " " + reason.getReasonString() + ", Internal Reason: " + super.getMessage();
        }

        DownloadEx(FailedReason reason, Throwable cause) {
            super(cause);
            this.reason = reason;
        }

        DownloadEx(FailedReason reason) {
            this.reason = reason;
        }

        public FailedReason getReason() {
            return reason;
        }
    }
}
