/*
 * Checks log and crash reporting by driving the app through the engine bridge and watching two
 * outputs. One is the JSON lines written to files in CachePathUtils' log directory, named by log
 * type and a dash. The other is the bodies the gateway server receives on its sdkerr path, whose
 * gzipped, Base64-encoded stack_info holds the records. Writing and sending happen off the test
 * thread, so assertions poll with waitFor, which also runs the main looper's delayed work, for up
 * to 30 s. Whether initializeSDK has run, which thread a crash comes from and whether the gateway
 * refuses decide whether a crash is sent or written to disk.
 */
package com.dc.angry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.utils.common.CachePathUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs and crashes: the log machines' files under the cache Log folder, crash reports through the
 * gateway's "sdkerr" path, their upload on connect, and the uncaught-exception handler.
 */
public class LogTest extends EngineTestBase {

    @Test
    public void engineErrorAlsoLandsAsInteractionLogLine() {
        // An unknown service name makes findService return its error JSON in back[1].
        String[] back = invoke(-1, "findService", "\"NoSuchLoggedService\"", "\"\"");
        JSONObject error = JSON.parseObject(back[1]);

        // Returning null keeps waitFor polling until the first interaction line is on disk.
        JSONObject line = waitFor(() -> {
            List<JSONObject> lines = logLines("type_interaction");
            return lines.isEmpty() ? null : lines.get(0);
        });
        assertEquals(error.getString("sdkCode"), line.getString("sdkCode"));
        assertEquals(error.getString("code"), line.getString("code"));
        // The error's msg is written under the line's message key.
        assertEquals(error.getString("msg"), line.getString("message"));
        assertTrue(line.getString("stack").contains("NoSuchLoggedService"));
    }

    @Test
    public void engineCrashIsSentThroughSdkerr() {
        initializeSdk();
        long log = findService("EngineLogService", "");
        // the engine calls from its own thread, not Android's main thread
        onWorker(() -> invoke(log, "logCrash", "\"unity\"", "\"crash sent at once\""));

        // sdkerrWith gives null until a received body carries the text, so waitFor keeps polling
        // until then.
        JSONObject body = waitFor(() -> sdkerrWith("crash sent at once"));
        assertEquals("1403", body.getString("act_id"));
        assertEquals("type_crash", body.getString("log_type"));
        JSONObject record = stackInfo(body).getJSONObject(0);
        assertEquals("unity", record.getString("crash_type_from"));
        assertEquals("crash sent at once", record.getString("stack_msg"));
        // A crash that was sent is not also written to a crash file.
        assertTrue(logLines("type_crash").isEmpty());
    }

    @Test
    public void crashThatCannotBeSentIsWrittenToDisk() {
        long log = findService("EngineLogService", "");
        // before the SDK is initialised the gateway takes no request but the route's
        onWorker(() -> invoke(log, "logCrash", "\"unity\"", "\"not connected\""));
        initializeSdk();
        gateway.setGwCode("500");
        onWorker(() -> invoke(log, "logCrash", "\"\"", "\"refused\""));
        // Waits for exactly two lines, so both earlier crashes are on disk before the gw code
        // changes and the main-thread call is made.
        waitFor(() -> logLines("type_crash").size() == 2 ? true : null);
        gateway.setGwCode("1");
        // on Android's main thread a crash is not sent at all
        invoke(log, "logCrash", "\"unity\"", "\"main thread\"");

        List<JSONObject> lines = logLines("type_crash");
        assertEquals(3, lines.size());
        assertEquals("not connected", lines.get(0).getString("stack_msg"));
        assertEquals("refused", lines.get(1).getString("stack_msg"));
        assertEquals("sdk.android", lines.get(1).getString("crash_type_from"));
        assertEquals("main thread", lines.get(2).getString("stack_msg"));
        // No sdkerr body holds the main-thread crash.
        assertNull(sdkerrWith("main thread"));
    }

    @Test
    public void cachedLogsAreUploadedOnWifiConnectAndDeleted() {
        long log = findService("EngineLogService", "");
        // a record read back from the cache file keeps its non-ASCII text
        invoke(log, "logCrash", "\"unity\"", "\"cached crash 空引用\"");
        invoke(-1, "findService", "\"NoSuchUploadedService\"", "\"\"");
        // Waits until the interaction line is on disk, so both records are cached before the
        // network comes up and the SDK connects.
        waitFor(() -> logLines("type_interaction").isEmpty() ? null : true);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi network; the upload of cached files is
        // checked after the connect that follows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        initializeSdk();

        JSONObject crash = waitFor(() -> sdkerrWith("cached crash 空引用"));
        assertEquals("type_crash", crash.getString("log_type"));
        // file_date carries the cache file's name prefix for that log type.
        assertTrue(crash.getJSONObject("ext").getString("file_date").startsWith("type_crash-"));
        assertEquals("unity", stackInfo(crash).getJSONObject(0).getString("crash_type_from"));
        JSONObject interaction = waitFor(() -> sdkerrWith("NoSuchUploadedService"));
        assertEquals("type_interaction", interaction.getString("log_type"));
        // The "type_" prefix matches every log type, so an empty list means every cached file was
        // deleted after upload.
        waitFor(() -> logFiles("type_").isEmpty() ? true : null);
    }

    @Test
    public void networkContextWhoseCallsAllBrokeIsWrittenWithAverageTimeZero() {
        IBackendLogService.NetworkContextLogInfo context = new IBackendLogService.NetworkContextLogInfo();
        // One call that started and then broke, so no successful call time goes into the average.
        context.newCall();
        context.brokenCall();
        ServiceFinderProxy.findService(IBackendLogService.class).dumpNetworkContext(context);
        JSONObject line = waitFor(() -> logLines("type_network_context").stream().findFirst().orElse(null));
        // The average is written as 0, alongside one network error.
        assertEquals(0, line.getIntValue("average_time"));
        assertEquals(1, line.getIntValue("net_err_count"));
    }

    @Test
    public void uncaughtExceptionOnWorkerIsReportedAsCrash() {
        initializeSdk();
        // The exception reaches the thread's uncaught-exception handler, and join returns once the
        // thread has died.
        onWorker(() -> {
            throw new IllegalStateException("worker went wrong");
        });

        JSONObject record = stackInfo(waitFor(() -> sdkerrWith("worker went wrong"))).getJSONObject(0);
        assertEquals("sdk.android", record.getString("crash_type_from"));
        assertTrue(record.getString("stack_msg").startsWith("java.lang.IllegalStateException: worker went wrong"));
    }

    private void initializeSdk() {
        long pkg = findService("PackageService", "");
        // One initializeSDK per test, so the fixed callback 900 cannot clash with another await.
        assertEquals("onSuccess", awaitTask(invoke(pkg, "initializeSDK", "\"\""), 900, 30000).funcName);
    }

    /** Runs on a thread of its own, as the engine's calls and the app's workers do. */
    private static void onWorker(Runnable runnable) {
        Thread worker = new Thread(runnable);
        worker.start();
        try {
            // join makes the call blocking, so any wait after onWorker starts only once the call
            // has returned.
            worker.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (its delayed work too) until check gives a value. */
    private static <T> T waitFor(Callable<T> check) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                // check runs before any idling, so a value that is already there returns at once.
                T value = check.call();
                if (value != null) {
                    return value;
                }
                // idleFor advances the main looper's clock by 100 ms and runs what falls due; the
                // real 20 ms sleep gives worker threads time to write or send.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Checked exceptions from check come out unchecked; a failed assertion is an Error, so
            // it passes through as it is.
            throw new RuntimeException(e);
        }
        // Fails after 30 s of polling, so the return after it is never reached.
        fail("timed out");
        return null;
    }

    private static List<File> logFiles(String prefix) {
        List<File> files = new ArrayList<>();
        for (File f : new File(CachePathUtils.getLogDirPath()).listFiles()) {
            // Only regular files whose names begin with the prefix. logLines passes the type plus
            // "-", so "type_crash-" excludes other types whose names merely begin with
            // "type_crash".
            if (f.isFile() && f.getName().startsWith(prefix)) {
                files.add(f);
            }
        }
        return files;
    }

    private static List<JSONObject> logLines(String type) {
        List<JSONObject> lines = new ArrayList<>();
        try {
            for (File f : logFiles(type + "-")) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                // only whole lines: the last one may still be being written
                for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
                    if (!line.isEmpty()) {
                        lines.add(JSON.parseObject(line));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines;
    }

    /** The sdkerr body whose records mention text, or null. */
    private static JSONObject sdkerrWith(String text) {
        // Scans every body received so far in order and returns the first whose decoded records
        // contain the text anywhere.
        for (String received : gateway.sdkerrBodies()) {
            JSONObject body = JSON.parseObject(received);
            if (stackInfo(body).toJSONString().contains(text)) {
                return body;
            }
        }
        return null;
    }

    /** stack_info is the records' JSON array, gzipped and then Base64-encoded. */
    private static JSONArray stackInfo(JSONObject body) {
        // The MIME decoder skips line breaks inside the Base64 text.
        byte[] zipped = Base64.getMimeDecoder().decode(body.getString("stack_info"));
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            return JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void engineLogReachesTheConsole() {
        long log = findService("EngineLogService", "");
        invoke(log, "log", "\"100% from the engine\"");
        // ShadowLog keeps what was logged under the ANGRY_LOG tag; the percent sign in the text
        // must come out unchanged in the logged message.
        assertTrue(ShadowLog.getLogsForTag("ANGRY_LOG").stream().anyMatch(i -> i.msg.contains("100% from the engine")));
    }
}
