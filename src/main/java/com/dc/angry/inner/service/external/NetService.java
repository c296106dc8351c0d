/*
 * Sends HTTP requests and runs file downloads as cancellable tasks, either from one source or
 * through CDN URL processors tried in a configured order. onLoad turns the cdn_configs entry into
 * the ordered cdnProcessors list, which cdnDownload later walks, so onLoad must run before CDN
 * downloads or the list is empty. httpGet only sets the method and delegates to httpPost, which
 * wraps one OkHttp call in a task whose cancel action cancels that call. Both download methods
 * wrap a DownloadHelper task the same way and expose progress through a cached snapshot that the
 * caller may poll.
 */
package com.dc.angry.inner.service.external;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.cdn.ICdnUrlProcessor;
import com.dc.angry.inner.cdn.bean.ProviderBean;
import com.dc.angry.inner.cdn.process.AliyunProcessor;
import com.dc.angry.inner.cdn.process.AwsProcessor;
import com.dc.angry.inner.cdn.process.UCloudProcessor;
import com.dc.angry.inner.net.IHttpClientWrapper;
import com.dc.angry.inner.net.OkHttpClientWrapper;
import com.dc.angry.inner.service.helper.DownloadHelper;
import com.dc.angry.utils.log.Agl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

@ServiceProvider(INetService.class)
public class NetService implements INetService {
    /**
     * Keys read from the cdn_configs object; the aliyun, aws and ucloud names appear both in
     * sort_list and as keys of processorFactories.
     */
    private final static String cdnConfigsKey = "cdn_configs";
    private final static String sortListKey = "sort_list";
    private final static String providersKey = "providers";
    private final static String cdnReleaseEnvKey = "cdn_release_env";
    private final static String aliyunKey = "aliyun";
    private final static String awsKey = "aws";
    private final static String ucloudKey = "ucloud";

    private boolean cdnReleaseEnv = false;
    private IHttpClientWrapper httpClient = new OkHttpClientWrapper();
    /**
     * Maps a provider name to a constructor taking its ProviderBean; a configured name with no
     * entry here is skipped by onLoad.
     */
    private final Map<String, Func1<ICdnUrlProcessor, ProviderBean>> processorFactories = new HashMap<String, Func1<ICdnUrlProcessor, ProviderBean>>() {
        {
            put(aliyunKey, AliyunProcessor::new);
            put(awsKey, AwsProcessor::new);
            put(ucloudKey, UCloudProcessor::new);
        }
    };
    /**
     * Kept in sort_list order and only appended to, so a second onLoad call adds processors after
     * the first set.
     */
    private List<ICdnUrlProcessor> cdnProcessors = new ArrayList<>();

    void onLoad(@ConfigName(cdnConfigsKey) JSONObject cdnConfigs) {
        JSONArray sortList = cdnConfigs.getJSONArray(sortListKey);
        JSONObject providers = cdnConfigs.getJSONObject(providersKey);

        // Example: sort_list ["aws","foo","aliyun"] with providers for all three gives
        // [AwsProcessor, AliyunProcessor]; "foo" has no factory and is dropped, and a name absent
        // from providers is skipped before any factory lookup.
        for (int i = 0; i < sortList.size(); i++) {
            String providerName = sortList.getString(i);
            if (providers.containsKey(providerName)) {
                ProviderBean provider = providers.getObject(providerName, ProviderBean.class);
                Func1<ICdnUrlProcessor, ProviderBean> factory = processorFactories.get(providerName);
                if (factory != null) cdnProcessors.add(factory.call(provider));
            }
        }

        // A config without cdn_release_env gives false.
        cdnReleaseEnv = cdnConfigs.getBooleanValue(cdnReleaseEnvKey);
    }

    @Override
    public ITask<HttpReturnInfo> httpGet(HttpRequestInfo requestInfo) {
        // Overwrites the caller's method field; httpPost passes newCall a flag that is true only
        // when method is exactly "POST", so here it is false.
        requestInfo.method = "GET";
        return httpPost(requestInfo);
    }

    @Override
    public ITask<HttpReturnInfo> httpPost(HttpRequestInfo requestInfo) {
        // A null request or empty url fails at once with a params error and creates no call.
        if (requestInfo == null || TextUtils.isEmpty(requestInfo.url)) {
            return Tasker.<HttpReturnInfo>error(NetExFactory.NET_HTTP_PARAMS_ERROR.create());
        }

        // hookMap hands the block an awaiter awt for the result and cal for registering a cancel
        // action; the empty source only starts the chain.
        return Tasker.<String>empty().<HttpReturnInfo>hookMap((e, awt, cal) -> {
            // Stays empty unless a header key equals contentType or content_type ignoring case;
            // the first match wins and the entry also stays in the map passed on.
            String contentType = "";
            if (requestInfo.header != null) {
                Set<Map.Entry<String, String>> entries = requestInfo.header.entrySet();
                Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    if ("contentType".equalsIgnoreCase(key) || "content_type".equalsIgnoreCase(key)) {
                        contentType = entry.getValue();
                        break;
                    }
                }
            } else requestInfo.header = new HashMap<>();

            Agl.lm("request params = " + requestInfo.body);
            // body is read for GET as well as POST, so it must be non-null either way.
            Call call = this.httpClient.newCall(requestInfo.url, requestInfo.header, contentType
                    , requestInfo.body.getBytes(), "POST".equals(requestInfo.method), new Callback() {
                /**
                 * Called when the request could not be executed due to cancellation, a connectivity problem or
                 * timeout. Because networks can fail during an exchange, it is possible that the remote server
                 * accepted the request before the failure.
                 */
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Every IOException, including one caused by cancelling, is reported as the
                    // same request-failed error without its cause.
                    awt.onError(NetExFactory.NET_REQUEST_FAILED.create());
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) {
                    try {
                        // Any HTTP status reaches this point and becomes a success, since the
                        // status code is never checked; a failure while reading the body is caught
                        // below as request-failed.
                        String body = response.body() != null ? response.body().string() : "";
                        Agl.lm("url = " + requestInfo.url + " response = " + body);

                        // Keeps only the first value of each header name; for example, two
                        // Set-Cookie headers leave just the first.
                        Map<String, String> header = new HashMap<>();
                        Headers headers = response.headers();
                        Map<String, List<String>> multiMap = headers.toMultimap();
                        Iterator<Map.Entry<String, List<String>>> iterator = multiMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, List<String>> entry = iterator.next();
                            header.put(entry.getKey(), entry.getValue().get(0));
                        }

                        awt.onSuccess(new HttpReturnInfo(body, header));
                    } catch (Exception e) {
                        awt.onError(NetExFactory.NET_REQUEST_FAILED.create());
                    }
                }
            });
            // Cancelling the returned task cancels the HTTP call.
            cal.action(call::cancel);
        }).toTask();
    }

    @Override
    public ITask<Try<Boolean, DownloadError>> download(DownloadInfo downloadInfo
            , Action1<Func0<DownloadProgress>> onDlRetAction) {
        if (downloadInfo == null || !downloadInfo.paramValid()) {
            return Tasker.<Try<Boolean, DownloadError>>error(NetExFactory.NET_DOWNLOAD_PARAMS_ERROR.create());
        }

        return Tasker.<String>empty().<Try<Boolean, DownloadError>>hookMap((e, awt, cal) -> {
            // Starts at (-1, -1), so a caller polling before the first progress report sees that
            // value; each report replaces the snapshot.
            final AtomicReference<DownloadProgress> progressCache = new AtomicReference<>(new DownloadProgress(-1, -1));
            final AtomicReference<Action0> downloadCanceler = new AtomicReference<>();
            // The helper hands over its canceler through the second argument and each progress
            // snapshot through the third; await forwards its result or error to awt.
            DownloadHelper.downloadSingle(downloadInfo,
                    downloadCanceler::set,
                    progressCache::set).await(awt);

            // 执行传入的回调, 回调在中途随时可以获取进度信息
            if (onDlRetAction != null) onDlRetAction.call(progressCache::get);

            // If cancel comes before the helper has supplied a canceler, it does nothing.
            cal.action(() -> {
                Action0 canceler = downloadCanceler.get();
                if (canceler != null) canceler.call();
            });
        }).toTask();
    }

    @Override
    public ITask<Try<Boolean, DownloadError>> cdnDownload(DownloadInfo downloadInfo, Action1<Func0<DownloadProgress>> onDlRetAction) {
        if (downloadInfo == null || !downloadInfo.paramValid()) {
            return Tasker.<Try<Boolean, DownloadError>>error(NetExFactory.NET_DOWNLOAD_PARAMS_ERROR.create());
        }

        return Tasker.<String>empty().<Try<Boolean, DownloadError>>hookMap((e, awt, cal) -> {
            final AtomicReference<Action0> downloadCanceler = new AtomicReference<>();
            final AtomicReference<DownloadProgress> progressCache = new AtomicReference<>(new DownloadProgress(-1, -1));
            // Unlike download, the helper gets a fresh iterator over cdnProcessors, so processors
            // are offered in sort_list order on every call.
            DownloadHelper.download(cdnProcessors.iterator(),
                    downloadInfo,
                    downloadCanceler::set,
                    progressCache::set).await(awt);

            // 执行传入的回调, 回调在中途随时可以获取进度信息
            if (onDlRetAction != null) onDlRetAction.call(progressCache::get);

            cal.action(() -> {
                Action0 canceler = downloadCanceler.get();
                if (canceler != null) canceler.call();
            });
        }).toTask();
    }

    /**
     * Reflects cdn_release_env from the last onLoad, false before any load.
     */
    @Override
    public boolean isCdnInReleaseEnv() {
        return cdnReleaseEnv;
    }
}
