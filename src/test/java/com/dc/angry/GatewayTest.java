/*
 * Drives the gateway module end to end through the engine bridge, on the fresh app and gateway
 * server that each test gets from EngineTestBase. Services are found by name, their methods are
 * invoked with JSON-encoded parameters, and the task each call returns is awaited with a new
 * callback reference. The outcome arrives as an onSuccess or onError InvokeMessage, which ok,
 * error and assertError unpack and check. Most tests run PackageService.initializeSDK first,
 * because requests made before it fail. Others reach inner pieces through ServiceFinderProxy or
 * reflection, or put a raw socket on the gateway port, to cover races, signing and broken replies.
 */
package com.dc.angry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.api.interfaces.gateway.IDataProcessor;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.gateway.bean.NetEntireContext;
import com.dc.angry.gateway.connector.GatewayTcpConnector;
import com.dc.angry.gateway.processor.TcpRequestProcessor;
import com.dc.angry.inner.data.compress.GzipCompressHandler;
import com.dianchu.chaosgateway.server.StandInGateway;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The gateway module against the stand-in gateway: connect, handshake and route, requests,
 * regions, translate, version info, push, the data handles and the error paths.
 */
public class GatewayTest extends EngineTestBase {

    /**
     * Callback references for call, one per call, so a message found by nextMessage belongs to the
     * call that awaited it and not to an earlier one still in the queue. JUnit makes a new
     * instance for each test method, so numbering restarts at 100 in every test.
     */
    private long nextCallback = 100;

    /** Calls a task-returning engine method and gives what the engine's callback hears. */
    private InvokeMessage call(long ref, String method, String... params) {
        // The 20 s wait must outlast the module's own request timeout, because
        // silentGatewayTimesOutWith905 learns of that timeout through this call.
        return awaitTask(invoke(ref, method, params), nextCallback++, 20000);
    }

    private static String ok(InvokeMessage message) {
        // The failure message joins the params, so an unexpected onError shows its error JSON. The
        // returned params[0] is the success value as JSON text.
        assertEquals(String.join(",", message.params), "onSuccess", message.funcName);
        return message.params[0];
    }

    /** The engine's error JSON: {sdkCode, extra: {pluginCode}, ...}. */
    private static JSONObject error(InvokeMessage message) {
        assertEquals("onError", message.funcName);
        return JSON.parseObject(message.params[0]);
    }

    private static void assertError(int sdkCode, int pluginCode, InvokeMessage message) {
        // sdkCode sits at the top level and pluginCode under extra. getIntValue gives 0 for an
        // absent key, so an expected pluginCode of 0 also matches an extra that has no pluginCode.
        JSONObject e = error(message);
        assertEquals(sdkCode, e.getIntValue("sdkCode"));
        assertEquals(pluginCode, e.getJSONObject("extra").getIntValue("pluginCode"));
    }

    /** A GatewayRequestInfo as the engine passes it. */
    private static String request(String servicePath, String httpPath, String body) {
        // body is put in as a string, so the engine's JSON carries the request body as escaped
        // text inside the outer object.
        JSONObject info = new JSONObject();
        info.put("servicePath", servicePath);
        info.put("httpPath", httpPath);
        info.put("body", body);
        return info.toJSONString();
    }

    /**
     * The server's reply to GetClientRetailInfo echoes the region it took from the request's
     * Gw-Key under Data.Region, which regionOfRetailInfo reads.
     */
    private static final String RETAIL_INFO = request("approute", "GetClientRetailInfo", "{}");

    private long initializeSdk() {
        // The single parameter "\"\"" is an empty string, JSON-encoded as every bridge parameter
        // is.
        long pkg = findService("PackageService", "");
        ok(call(pkg, "initializeSDK", "\"\""));
        return pkg;
    }

    /** The region the stand-in read from the request's Gw-Key. */
    private static String regionOfRetailInfo(String respondInfoJson) {
        // The reply body is itself a JSON string inside the respond info, so it is parsed twice.
        String body = JSON.parseObject(respondInfoJson).getString("body");
        return JSON.parseObject(body).getJSONObject("Data").getString("Region");
    }

    @Test
    public void initializeSdkConnectsHandshakesAndRoutes() {
        long gw = findService("GatewayService", "");
        // Finding GatewayService alone does not connect; only initializeSDK does, as the next two
        // assertions show.
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        assertFalse(inner.isGatewayConnected());

        initializeSdk();
        assertTrue(inner.isGatewayConnected());
        // the route chosen from GetRegionRoute: the stand-in's default region
        JSONObject region = JSON.parseObject(invoke(gw, "getCurrentRegion")[0]);
        assertEquals("asia", region.getString("regionName"));
        assertEquals(1, region.getIntValue("regionId"));
    }

    @Test
    public void requestBeforeInitializeSdkFailsWith999() {
        long gw = findService("GatewayService", "");
        // Without initializeSDK, distribute fails with 204103 and pluginCode 999 instead of
        // connecting on demand.
        assertError(204103, 999, call(gw, "distribute", RETAIL_INFO));
    }

    @Test
    public void distributeAndDistributeToAnotherRegion() {
        initializeSdk();
        long gw = findService("GatewayService", "");
        assertEquals("asia", regionOfRetailInfo(ok(call(gw, "distribute", RETAIL_INFO))));
        // a one-off link to the other region; the current region stays
        assertEquals("europe", regionOfRetailInfo(ok(call(gw, "distributeTo", RETAIL_INFO, "\"europe\""))));
        assertEquals("asia", regionOfRetailInfo(ok(call(gw, "distributeTo", RETAIL_INFO, "\"asia\""))));
        assertEquals("asia", JSON.parseObject(invoke(gw, "getCurrentRegion")[0]).getString("regionName"));
        // An empty region name fails with 204105 and no pluginCode.
        assertError(204105, 0, call(gw, "distributeTo", RETAIL_INFO, "\"\""));
    }

    @Test
    public void regionListChooseRegionAndCurrentRegion() {
        long pkg = initializeSdk();
        long gw = findService("GatewayService", "");
        // The success value is the JSON array text itself, in the order the server lists its
        // regions.
        assertEquals("[\"asia\",\"europe\"]", ok(call(gw, "getRegionList")));

        ok(call(gw, "chooseRegion", "\"europe\""));
        JSONObject region = JSON.parseObject(invoke(gw, "getCurrentRegion")[0]);
        assertEquals("europe", region.getString("regionName"));
        assertEquals(2, region.getIntValue("regionId"));
        // the stand-in now sees the europe Gw-Key
        String info = JSON.parseObject(ok(call(pkg, "getVersionInfo")), String.class);
        assertEquals("europe", JSON.parseObject(info).getJSONObject("Data").getString("Region"));

        // An unknown region name fails with 104004 and pluginCode 910.
        assertError(104004, 910, call(gw, "chooseRegion", "\"mars\""));
    }

    @Test
    public void translateGivesTheTranslation() {
        initializeSdk();
        long translate = findService("TranslateService", "");
        // The parameters are the text, the target language, a flag and the source language. The
        // server answers with the target language in brackets before the text, JSON-encoded.
        assertEquals("\"[fr] hello\"", ok(call(translate, "translate", "\"hello\"", "\"fr\"", "false", "\"en\"")));
    }

    @Test
    public void getVersionInfoGivesTheRetailInfo() {
        long pkg = initializeSdk();
        String info = JSON.parseObject(ok(call(pkg, "getVersionInfo")), String.class);
        JSONObject data = JSON.parseObject(info).getJSONObject("Data");
        assertEquals("local-app-key1", data.getString("GwKey"));
        assertEquals("asia", data.getString("Region"));
    }

    @Test
    public void pushReachesTheEngineListener() {
        initializeSdk();
        long push = findService("PushService", "");
        // connectPush returns no task. It takes the engine callback 60 directly, and every push
        // event arrives on that reference, so the test reads them with nextMessage.
        invoke(push, "connectPush", "{}", callback(60));
        assertEquals("onConnect", nextMessage(60, 5000).funcName);

        // The server's push must report a positive count; the pushed text then reaches the
        // listener JSON-encoded as the only onRespond parameter.
        assertTrue(gateway.push("news") > 0);
        InvokeMessage message = nextMessage(60, 5000);
        assertEquals("onRespond", message.funcName);
        assertEquals("\"news\"", message.params[0]);

        // the next activity start connects again from what connectPush kept
        controller.pause().stop().restart().resume();
        assertEquals("onConnect", nextMessage(60, 5000).funcName);

        invoke(push, "disconnectPush");
        assertEquals("onDisconnect", nextMessage(60, 5000).funcName);
    }

    @Test
    public void dataHandlesRoundTripThroughTheGateway() {
        initializeSdk();
        long translate = findService("TranslateService", "");
        // every request takes config.json's "@data_handle"; each setting is given to the
        // gateway's own processor as config.json's net_config would give it
        IDataProcessor processor = ServiceFinderProxy.findService(IGatewayInnerService.class)
                .getDefaultDataProcessor();
        // Each pair is a compress type and an encrypt type. Both must be exact enum constant
        // names, since they are compared with name().
        String[][] handles = {{"GZIP", "ENCRYPTION"}, {"ZSTD", "ENCRYPTION"}, {"GZIP", "NONE_HANDLE"}};
        for (String[] handle : handles) {
            JSONObject dataHandle = new JSONObject();
            dataHandle.put("compress_type", handle[0]);
            dataHandle.put("encrypt_type", handle[1]);
            JSONObject netConfig = new JSONObject();
            netConfig.put("@data_handle", dataHandle);
            // init reconfigures the same processor that carries later requests, so the translate
            // call after it goes through the new handles. The text sent is the handle's name, so
            // each reply differs, for example "[de] ZSTD".
            processor.init(netConfig);
            assertEquals(handle[0], processor.getCompressType().name());
            assertEquals(handle[1], processor.getEncryptType().name());
            assertEquals("\"[de] " + handle[0] + "\"", ok(call(translate, "translate", "\"" + handle[0] + "\"", "\"de\"", "false", "\"en\"")));
        }
    }

    @Test
    public void corruptGzipFailsAsCompressException() {
        byte[] notGzip = "not gzip".getBytes();
        // Decompressing bytes that are not gzip must end in the module's CompressException.
        assertThrows(ICompressHandler.CompressException.class, () -> new GzipCompressHandler().decompress(notGzip));
    }

    @Test
    public void undecodableHandshakeReplyFailsInitializeSdk() throws Exception {
        // The replacement server binds the same port, so the app's connection attempts reach it.
        gateway.stop(); // in its place, a server that answers the key exchange with a broken message
        // It listens only on loopback, with a backlog of 50.
        try (ServerSocket server = new ServerSocket(StandInGateway.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            Thread accept = new Thread(() -> {
                // The loop ends when try-with-resources closes the server: accept then throws an
                // IOException, which is swallowed, and isClosed turns true.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) { // the router's ping connects and leaves
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        // Reads one framed message from the client: one byte, a big-endian
                        // four-byte length, then that many bytes.
                        in.readByte();
                        in.readFully(new byte[in.readInt()]);
                        // Writes a fixed six-byte reply. The following read blocks until the
                        // client closes, so the socket stays open while the client reads that
                        // reply.
                        socket.getOutputStream().write(new byte[]{(byte) 0xd2, 0, 0, 0, 1, (byte) 0xff});
                        in.read();
                    } catch (IOException ignored) {
                    }
                }
            });
            // As a daemon, the accept thread cannot keep the JVM alive if it is still blocked.
            accept.setDaemon(true);
            accept.start();
            long pkg = findService("PackageService", "");
            // Only the outcome is checked: initializeSDK must end in onError.
            assertEquals("onError", call(pkg, "initializeSDK", "\"\"").funcName);
        }
    }

    @Test
    public void secondConnectWhileOneRunsFailsWith908() throws Exception {
        // The inner service is called directly, with no initializeSDK, so both connect calls start
        // a fresh connect back to back.
        IGatewayInnerService inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        Object[] outcomes = new Object[2];
        for (int i = 0; i < 2; i++) {
            // n holds a copy of i, because the anonymous class can capture only effectively final
            // locals.
            int n = i;
            inner.connect().await(new IAwait<Unit>() {
                public void onSuccess(Unit value) { outcomes[n] = value; }
                public void onError(Throwable error) { outcomes[n] = error; }
                public void onSubscribe(IDisposable disposable) { }
            });
        }
        long end = System.currentTimeMillis() + 20000;
        // Keeps the main looper running for up to 20 s, until both callbacks have stored an
        // outcome.
        while ((outcomes[0] == null || outcomes[1] == null) && System.currentTimeMillis() < end) {
            drainMessages();
            Thread.sleep(10);
        }
        assertEquals(Unit.INSTANCE, outcomes[0]);
        // The second connect, issued while the first still runs, must fail with a GatewayEx whose
        // pluginCode is 908; any other outcome fails the cast or the comparison.
        assertEquals(908, (int) ((IGatewayService.GatewayEx) outcomes[1]).getPluginCode());
    }

    @Test
    public void requestKeysStayUniqueAcrossThreads() throws Exception {
        // A concurrent set, because four threads add to it at once.
        Set<Integer> keys = ConcurrentHashMap.newKeySet();
        ExecutorService pool = Executors.newFixedThreadPool(4);
        for (int t = 0; t < 4; t++) {
            pool.execute(() -> {
                // Four threads each make 50000 keys, 200000 in all. The set reaches that size only
                // if no key repeats, within a thread or across threads.
                for (int i = 0; i < 50000; i++) keys.add(new NetEntireContext(-16).getUniqueKey());
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        assertEquals(200000, keys.size());
    }

    @Test
    public void mixedCaseGatewayHeaderIsSignedWithItsValue() throws Exception {
        // signRequest is private, so it is reached through reflection on the processor that the
        // connector hands out.
        TcpRequestProcessor processor = (TcpRequestProcessor) new GatewayTcpConnector(false).getRequester();
        Method sign = TcpRequestProcessor.class.getDeclaredMethod("signRequest", IGatewayService.GatewayRequestInfo.class);
        sign.setAccessible(true);
        String[] signs = new String[2];
        // The two header names differ only in letter case.
        String[] names = {"gw-extra", "Gw-Extra"};
        for (int i = 0; i < 2; i++) {
            IGatewayService.GatewayRequestInfo info = new IGatewayService.GatewayRequestInfo();
            info.servicePath = "approute";
            info.header.put(names[i], "v1");
            signs[i] = (String) sign.invoke(processor, info);
        }
        // Ruling out null first keeps the equality check from passing on two nulls.
        assertNotNull(signs[0]);
        assertEquals(signs[0], signs[1]);
    }

    @Test
    public void failingGwCodesMapToGatewayErrors() {
        initializeSdk();
        long gw = findService("GatewayService", "");
        // Each pair is a gw code the server sends and the sdkCode expected. The gw code itself
        // comes back as pluginCode: 230, for example, gives sdkCode 204104 with pluginCode 230.
        int[][] codes = {{100, 204103}, {230, 204104}, {102, 204102}, {500, 204101}};
        for (int[] code : codes) {
            // The code holds for later requests until it is set again, so each loop iteration
            // replaces the last one's.
            gateway.setGwCode(String.valueOf(code[0]));
            assertError(code[1], code[0], call(gw, "distribute", RETAIL_INFO));
        }
    }

    @Test
    public void silentGatewayTimesOutWith905() {
        initializeSdk();
        long gw = findService("GatewayService", "");
        // With the server silent, the request ends in the module's timeout: 204101 with pluginCode
        // 905.
        gateway.setSilent(true);
        assertError(204101, 905, call(gw, "distribute", RETAIL_INFO));
    }
}
