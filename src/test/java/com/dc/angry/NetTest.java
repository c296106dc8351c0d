/*
 * Exercises NetService's HTTP requests, downloads and CDN downloads through the engine bridge
 * against an okhttp MockWebServer on loopback, plus direct calls to NetService, AliyunProcessor
 * and DownloadHelper. Bridge calls return a task that is awaited with an engine callback. Download
 * calls also take a second callback, so awaitWithCallback collects the first message for each of
 * the two references. Replies and errors arrive as JSON in params[0], read by success or parsed
 * directly. Each test instance has its own server, which the test starts and which is shut down
 * after the test.
 */
package com.dc.angry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.arch.Try;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.inner.cdn.ICdnUrlProcessor;
import com.dc.angry.inner.cdn.bean.ProviderBean;
import com.dc.angry.inner.cdn.process.AliyunProcessor;
import com.dc.angry.inner.service.external.NetService;
import com.dc.angry.inner.service.helper.DownloadHelper;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NetService through the engine bridge, against a server on 127.0.0.1. */
public class NetTest extends EngineTestBase {

    /**
     * Must equal config.json's auth_key, or the signatures computed here would not match the ones
     * the app sends.
     */
    private static final String CDN_KEY = "local-cdn-key"; // config.json's providers' auth_key
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void httpGetAndPostCarryHeadersBodyAndReplyHeaders() throws Exception {
        // The server answers in enqueue order: the GET gets the first response, the POST the
        // second.
        server.enqueue(new MockResponse().setBody("got").setHeader("X-Reply", "r1"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("posted"));
        // Port 0 picks any free port; server.url then builds URLs on it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        long net = findService("NetService", "");

        JSONObject get = request(server.url("/get?q=1").toString(), "");
        // The header map is serialized as a JSON object inside the request.
        get.put("header", Map.of("X-Token", "t1"));
        JSONObject reply = success(awaitTask(invoke(net, "httpGet", get.toJSONString()), 71, 5000));
        assertEquals("got", reply.getString("body"));
        assertEquals("r1", reply.getJSONObject("header").getString("x-reply")); // okhttp lower-cases names
        RecordedRequest sent = server.takeRequest();
        assertEquals("GET /get?q=1 HTTP/1.1", sent.getRequestLine());
        assertEquals("t1", sent.getHeader("X-Token"));

        JSONObject post = request(server.url("/post").toString(), "{\"a\":1}");
        post.put("header", Map.of("Content_Type", "application/json; charset=utf-8"));
        // the status is not checked: a 500 arrives as a success with its body
        reply = success(awaitTask(invoke(net, "httpPost", post.toJSONString()), 72, 5000));
        assertEquals("posted", reply.getString("body"));
        sent = server.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("{\"a\":1}", sent.getBody().readUtf8());
        assertEquals("application/json; charset=utf-8", sent.getHeader("Content-Type"));
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        // 10000 bytes of 'x', so the saved file and the progress totals can be checked exactly.
        byte[] content = new byte[10000];
        Arrays.fill(content, (byte) 'x');
        server.enqueue(new MockResponse().setBody(new Buffer().write(content)));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        File dir = Files.createTempDirectory("net").toFile();

        long net = findService("NetService", "");
        String[] task = invoke(net, "download", info(server.url("/file.bin").toString(), dir), callback(81));
        Map<Long, InvokeMessage> got = awaitWithCallback(task, 82, 81);
        assertEquals(true, success(got.get(82L)).getBoolean("val"));
        // The file is written under savePath with the fileName from info, "got.bin".
        assertTrue(Arrays.equals(content, Files.readAllBytes(new File(dir, "got.bin").toPath())));

        // the engine's onDownload receives a reference to a progress getter
        long progressRef = JSON.parseObject(got.get(81L).params[0]).getLongValue("__ref");
        // Invoking "call" on the progress reference returns the counts at once; after the download
        // both current and total are 10000 bytes.
        JSONObject progress = JSON.parseObject(invoke(progressRef, "call")[0]);
        assertEquals(10000, progress.getLongValue("current"));
        assertEquals(10000, progress.getLongValue("total"));
    }

    @Test
    public void cdnDownloadSignsForEachProviderInOrder() throws Exception {
        // aliyun (first in sort_list) is refused, so the download falls through to ucloud
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path carrying auth_key= gets a 404, and every other path gets the body
                // "cdn".
                return request.getPath().contains("auth_key=")
                        ? new MockResponse().setResponseCode(404).setBody("refused") : new MockResponse().setBody("cdn");
            }
        });
        // A fixed port, so binding fails if something else already holds 8000.
        server.start(InetAddress.getByName("127.0.0.1"), 8000); // config.json's cdn_url
        File dir = Files.createTempDirectory("cdn").toFile();
        // before and after bracket the expiry: an expiry of now plus 3600 s, computed during the
        // download, must lie between them.
        long before = System.currentTimeMillis() / 1000 + 3600;

        long net = findService("NetService", "");
        // The value is JSON text, so false arrives as the string "false".
        assertEquals("false", invoke(net, "isCdnInReleaseEnv")[0]);
        String[] task = invoke(net, "cdnDownload", info("/res/a.txt", dir), callback(91));
        assertEquals(true, success(awaitWithCallback(task, 92, 91).get(92L)).getBoolean("val"));
        assertEquals("cdn", new String(Files.readAllBytes(new File(dir, "got.bin").toPath()), StandardCharsets.UTF_8));
        long after = System.currentTimeMillis() / 1000 + 3600;

        // aliyun A: path?auth_key=expire-0-0-md5(path-expire-0-0-key)
        String aliyun = server.takeRequest().getPath();
        // The auth_key value splits on dashes into expire, 0, 0 and the hash; the first field is
        // the expiry in seconds.
        String[] auth = aliyun.substring("/res/a.txt?auth_key=".length()).split("-");
        long expire = Long.parseLong(auth[0]);
        assertTrue(expire >= before && expire <= after);
        assertEquals("/res/a.txt?auth_key=" + expire + "-0-0-" + md5("/res/a.txt-" + expire + "-0-0-" + CDN_KEY), aliyun);

        // ucloud A: path?md5(key+path+expire)[8,24).&t=expire
        RecordedRequest second = server.takeRequest();
        assertEquals(1, second.getSequenceNumber()); // the 404 gave its connection back
        String ucloud = second.getPath();
        // The expiry is the number after "&t=".
        expire = Long.parseLong(ucloud.substring(ucloud.indexOf("&t=") + 3));
        assertTrue(expire >= before && expire <= after);
        // Characters 8 to 23 of the upper-case MD5 hex, 16 in all.
        String hash = md5(CDN_KEY + "/res/a.txt" + expire).substring(8, 24);
        assertEquals("/res/a.txt?" + hash + ".&t=" + expire, ucloud);
    }

    @Test
    public void refusedConnectionFailsTheRequestAndTheDownload() throws Exception {
        int closedPort;
        // Binding port 0 and closing at once leaves a free port where nothing listens, so
        // connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closedPort + "/x";
        long net = findService("NetService", "");

        InvokeMessage failed = awaitTask(invoke(net, "httpGet", request(url, "").toJSONString()), 101, 5000);
        assertEquals("onError", failed.funcName);
        JSONObject error = JSON.parseObject(failed.params[0]);
        assertEquals(1, error.getIntValue("sdkCode")); // NET_REQUEST_FAILED
        assertEquals(210001, error.getIntValue("code"));
        // The message ends with "(stack: 1)".
        assertEquals("The network request failed(stack: 1)", error.getString("msg"));

        // a download reports its failure as a value, not as an error
        String[] task = invoke(net, "download", info(url, Files.createTempDirectory("net").toFile()), callback(102));
        JSONObject result = success(awaitWithCallback(task, 103, 102).get(103L));
        assertEquals(false, result.getBoolean("val"));
        assertEquals("FAILED", result.getJSONObject("err").getString("reason"));

        // a request without a URL is refused before it is sent
        error = JSON.parseObject(awaitTask(invoke(net, "httpPost", request("", "").toJSONString()), 104, 5000).params[0]);
        assertEquals(0, error.getIntValue("sdkCode")); // NET_HTTP_PARAMS_ERROR
    }

    @Test
    public void cdnConfigAndUrlWithoutOptionalParts() throws Exception {
        // no cdn_release_env: not in release
        NetService service = new NetService();
        // onLoad is private, so reflection feeds it a minimal config with an empty sort_list and
        // no providers.
        Method onLoad = NetService.class.getDeclaredMethod("onLoad", JSONObject.class);
        onLoad.setAccessible(true);
        onLoad.invoke(service, JSON.parseObject("{\"sort_list\":[],\"providers\":{}}"));
        assertFalse(service.isCdnInReleaseEnv());
        // a cdn_url without a scheme, and an empty path
        ProviderBean bean = JSON.parseObject("{\"auth_type\":\"A\",\"auth_key\":\"k\",\"auth_time\":60,\"cdn_url\":\"127.0.0.1:8000\"}", ProviderBean.class);
        // The result is the cdn_url as given, with no scheme added, followed straight by
        // "?auth_key=".
        assertTrue(new AliyunProcessor(bean).processUrl("").startsWith("127.0.0.1:8000?auth_key="));
    }

    @Test
    public void cdnDownloadEndsWithoutProcessorsAndWhenOneThrows() throws Exception {
        INetService.DownloadInfo info = JSON.parseObject(info("/res/a.txt", Files.createTempDirectory("cdn").toFile()), INetService.DownloadInfo.class);
        // With no processors, the download task succeeds with a Try whose error reason is FAILED.
        Object none = outcome(DownloadHelper.download(Collections.emptyIterator(), info, cancel -> { }, progress -> { }));
        assertEquals(INetService.DownloadError.Reason.FAILED, ((Try<?, INetService.DownloadError>) none).err.reason);
        ICdnUrlProcessor throwing = path -> { throw new IllegalStateException("no url"); };
        Object thrown = outcome(DownloadHelper.download(Collections.singletonList(throwing).iterator(), info, cancel -> { }, progress -> { }));
        // A processor that throws ends the task with that same exception as its error, message
        // included.
        assertEquals("no url", ((IllegalStateException) thrown).getMessage());
    }

    /** The value or error that a task ends with. */
    private static <T> Object outcome(ITask<T> task) throws Exception {
        // Turns the callback into a blocking wait; a success value and an error both complete the
        // future, so the caller tells them apart by type.
        CompletableFuture<Object> done = new CompletableFuture<>();
        task.await(new IAwait<T>() {
            public void onSuccess(T value) { done.complete(value); }
            public void onError(Throwable error) { done.complete(error); }
            public void onSubscribe(IDisposable disposable) { }
        });
        // Throws TimeoutException when the task has not ended within 5 s.
        return done.get(5, TimeUnit.SECONDS);
    }

    private static JSONObject request(String url, String body) {
        JSONObject request = new JSONObject();
        request.put("url", url);
        request.put("body", body);
        return request;
    }

    /**
     * The same fields serve downloads by full URL and CDN downloads by path; the file is always
     * named got.bin.
     */
    private static String info(String path, File dir) {
        JSONObject info = new JSONObject();
        info.put("downloadPath", path);
        info.put("savePath", dir.getAbsolutePath());
        info.put("fileName", "got.bin");
        return info.toJSONString();
    }

    private static JSONObject success(InvokeMessage message) {
        assertEquals("onSuccess", message.funcName);
        return JSON.parseObject(message.params[0]);
    }

    /** Awaits a task whose call also got an engine callback; gives the first message for each. */
    private Map<Long, InvokeMessage> awaitWithCallback(String[] taskPair, long awaitRef, long callbackRef)
            throws InterruptedException {
        assertEquals("", taskPair[1]);
        long taskRef = JSON.parseObject(taskPair[0]).getLongValue("__ref");
        assertEquals("", invoke(taskRef, "await", callback(awaitRef))[1]);
        Map<Long, InvokeMessage> got = new HashMap<>();
        long end = System.currentTimeMillis() + 10000;
        // Drains the main looper until both references have a message, for up to 10 s.
        while (got.size() < 2 && System.currentTimeMillis() < end) {
            for (Object message : drainMessages()) {
                if (message instanceof InvokeMessage) {
                    InvokeMessage invoke = (InvokeMessage) message;
                    // && binds tighter than ||, so onSubscribe is skipped only for the await
                    // reference; the callback reference keeps its first message of any kind.
                    if (invoke.ref == callbackRef || invoke.ref == awaitRef && !"onSubscribe".equals(invoke.funcName)) {
                        // putIfAbsent keeps the first message for each reference and drops later
                        // ones.
                        got.putIfAbsent(invoke.ref, invoke);
                    }
                }
            }
            Thread.sleep(10);
        }
        assertEquals(2, got.size());
        return got;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // signum 1 keeps the digest positive, and %032X pads with zeros to 32 upper-case hex
        // digits, so a digest starting with byte 0x0a gives "0A..." rather than "A...".
        return String.format("%032X", new BigInteger(1, digest));
    }
}
