/*
 * Contract for HTTP GET and POST calls, for file downloads with a progress callback, and for a
 * hidden CDN download variant, with results delivered through tasks. Requests and replies use the
 * plain HttpRequestInfo and HttpReturnInfo holders. A download finishes with a Try holding either
 * a Boolean or a DownloadError carrying a cancel or failure reason. NetExFactory builds NetEx
 * errors whose code is the constant's ordinal and whose message comes from the helper found
 * through ServiceFinderProxy.
 */
package com.dc.angry.api.service.external;

import android.text.TextUtils;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.ex.IExFactory;
import com.dc.angry.base.task.ITask;

import java.util.HashMap;
import java.util.Map;

@EngineApi(nameUsing = "NetService")
public interface INetService {
    ITask<HttpReturnInfo> httpGet(HttpRequestInfo httpInfo);

    ITask<HttpReturnInfo> httpPost(HttpRequestInfo httpInfo);

    /**
     * The callback receives a supplier of DownloadProgress rather than a progress value.
     */
    ITask<Try<Boolean, DownloadError>> download(DownloadInfo downloadInfo, Action1<Func0<DownloadProgress>> onDownload);

    boolean isCdnInReleaseEnv();

    @Hide
    ITask<Try<Boolean, DownloadError>> cdnDownload(DownloadInfo downloadInfo, Action1<Func0<DownloadProgress>> onDownload);

    class NetEx extends DcEx {

        private  NetEx(String message, int code, Throwable cause, Integer subCode, String ext) {
            super(message, code, cause, subCode, ext);
        }
    }

    enum NetExFactory implements IExFactory<NetEx> {
        /**
         * No explicit codes here, so inserting or reordering constants changes every later error
         * code.
         */
        NET_HTTP_PARAMS_ERROR,
        NET_REQUEST_FAILED,
        NET_DOWNLOAD_PARAMS_ERROR,
        NET_DOWNLOAD_FAILED,
        ;

        @Override
        public NetEx create(Throwable cause, Integer subCode, String extra) {
            return  new NetEx(ServiceFinderProxy.getMsgHelper().getMessage(this.name()), ordinal(), cause, subCode, extra);
        }

        @Override
        public NetEx create(Throwable cause) {
            return create(cause, null, null);
        }

        @Override
        public NetEx create() {
            return create(null);
        }
    }

    /**
     * Defaults to a POST with an empty body and empty headers; url starts null and must be set.
     */
    class HttpRequestInfo {
        public String method = "POST";
        public String url;
        public Map<String, String> header = new HashMap<>();
        public String body = "";
    }

    class HttpReturnInfo {
        public Map<String, String> header;
        public String body;

        /**
         * Arguments are body first, then header, in the reverse of the field order.
         */
        public HttpReturnInfo(String body, Map<String, String> header) {
            this.header = header;
            this.body = body;
        }
    }

    class DownloadError {
        public enum Reason {
            CANCEL,
            FAILED,
        }

        public Reason reason;
        public String info;

        public DownloadError(Reason reason, String info) {
            this.reason = reason;
            this.info = info;
        }
    }

    class DownloadProgress {
        public long current;
        public long total;

        public DownloadProgress(long current, long total) {
            this.current = current;
            this.total = total;
        }
    }

    final class DownloadInfo {
        public String downloadPath;
        public String savePath;
        public String fileName;

        /**
         * TextUtils.isEmpty treats null and "" alike, so all three fields must be non-empty; for
         * example, a savePath of "" makes this false.
         */
        public boolean paramValid() {
            return !TextUtils.isEmpty(downloadPath) && !TextUtils.isEmpty(savePath) && !TextUtils.isEmpty(fileName);
        }
    }
}
