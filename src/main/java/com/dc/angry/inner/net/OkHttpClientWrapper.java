/*
 * Implements the wrapper with one OkHttp client per instance. Each request gets all the given
 * headers. A POST gets a body of the given content type, and anything else is sent as a GET. The
 * call is queued asynchronously with the callback.
 */
package com.dc.angry.inner.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpClientWrapper implements IHttpClientWrapper {
    private OkHttpClient client = new OkHttpClient();

    @Override
    public Call newCall(String url, Map<String, String> headParams,
                        String contentType, byte[] content, boolean isPost, Callback callback) {
        Request.Builder builder = new Request.Builder().url(url);

        for (Map.Entry<String, String> entry : headParams.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        if (isPost) {
            builder.post(RequestBody.create(MediaType.parse(contentType), content));
        } else {
            builder.get();
        }

        Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns at once and the callback runs later, so the returned Call can still be
        // cancelled by the caller.
        call.enqueue(callback);
        return call;
    }
}
