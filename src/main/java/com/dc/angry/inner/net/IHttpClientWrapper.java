/*
 * Builds an HTTP call from a URL, headers, an optional POST body and a callback, then enqueues and
 * returns it.
 */
package com.dc.angry.inner.net;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public interface IHttpClientWrapper {
    Call newCall(String url, Map<String, String> headParams,
                 String contentType, byte[] content, boolean isPost, Callback callback);
}
