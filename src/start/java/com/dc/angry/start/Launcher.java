package com.dc.angry.start;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.env.UnityPlayerActivity;
import com.dianchu.chaosgateway.server.StandInGateway;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the stand-in gateway (stubs/) listens on 127.0.0.1 at the port that
 * config.json names, then Robolectric plays the Android host, which creates the manifest's
 * AngryApplication and takes UnityPlayerActivity through its lifecycle; this class then plays the
 * engine. Before the activity starts, the host is given this machine's free space and memory.
 * Each line of standard input is a JSON array:
 * <ul>
 * <li>{@code [ref, "method", ["param", ...]]}: activity.invoke on the engine's own thread; prints
 * the returned pair;</li>
 * <li>{@code ["unref", ref]}: activity.unref on the engine's thread;</li>
 * <li>{@code ["back"]}, {@code ["pause"]}, {@code ["resume"]}, {@code ["stop"]}, {@code ["destroy"]}:
 * what the host would deliver;</li>
 * <li>{@code ["result", requestCode, resultCode, {extras}]}: an activity result; a null request
 * code takes that of the activity that the app last started for a result;</li>
 * <li>{@code ["wait", ms]}: waits that long for asynchronous messages;</li>
 * <li>{@code ["push", "body"]}: the stand-in gateway sends a one-way push frame;</li>
 * <li>{@code ["permissions", true|false]}: the host answers the app's last permission request,
 * all granted (and granted from then on) or all denied;</li>
 * <li>{@code ["lowmemory"]}: the host reports low memory to the application and the activity;</li>
 * <li>{@code ["wifi"]}: the host's active network becomes a connected Wi-Fi network.</li>
 * </ul>
 * After each line every message that consume() yields is printed, one JSON object a line, until
 * none has come for a short while. Standard output carries only these; ./start sends the Android
 * log to standard error.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * One second without messages ends a drain; a "wait" line replaces it for the drain that
     * follows.
     */
    private static final long QUIET_MS = 1000;

    /** The engine's thread: in a game the engine calls the activity from its own thread, not Android's main one. */
    private static final ExecutorService ENGINE = Executors.newSingleThreadExecutor(r -> {
        // A single daemon thread keeps engine calls in input order and does not hold the JVM open.
        Thread thread = new Thread(r, "engine");
        thread.setDaemon(true);
        return thread;
    });

    public static void main(String[] args) {
        // Running the class through JUnit gives it Robolectric's runner, which sets up the Android
        // host.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            // Failure traces go to standard error so standard output carries only results.
            System.err.println(failure.getTrace());
        }
        // Exit status 0 only when the run finished without failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before the activity, so the gateway is already listening when the app connects
        // during setup.
        StandInGateway gateway = new StandInGateway(StandInGateway.DEFAULT_PORT).start();
        // Before setup, so the host already reports these figures when the activity starts.
        reportMachine();
        // setup takes the activity through create, start, post-create, resume and visible.
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        // Prints the messages from startup before the first input line.
        drain(activity, QUIET_MS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and "#" lines are skipped with no drain.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line that is not a JSON array throws and ends the run, with exit status 1.
            JSONArray call = JSON.parseArray(line);
            long quiet = QUIET_MS;
            // A number in first place marks an engine call; the ref is read as a long.
            if (call.get(0) instanceof Number) {
                // The third element must be present; every parameter is turned into its string
                // form.
                String[] params = call.getJSONArray(2).toJavaList(String.class).toArray(new String[0]);
                Object pair = onEngine(() -> activity.invoke(call.getLongValue(0), call.getString(1), params));
                // The returned pair is printed before the messages that the call caused.
                System.out.println(JSON.toJSONString(pair));
            } else {
                switch (call.getString(0)) {
                    case "unref":
                        // Executors.callable wraps the void call so onEngine can wait for it like
                        // any other.
                        onEngine(Executors.callable(() -> activity.unref(call.getLongValue(1))));
                        break;
                    case "back":
                        // Lifecycle commands run on this thread, not the engine's.
                        activity.onBackPressed();
                        break;
                    case "pause":
                        controller.pause();
                        break;
                    case "resume":
                        controller.resume();
                        break;
                    case "stop":
                        controller.stop();
                        break;
                    case "destroy":
                        controller.destroy();
                        break;
                    case "result":
                        deliverResult(activity, call);
                        break;
                    case "push":
                        gateway.push(call.getString(1));
                        break;
                    case "permissions":
                        answerPermissions(activity, call.getBooleanValue(1));
                        break;
                    case "lowmemory":
                        activity.getApplication().onLowMemory();
                        activity.onLowMemory();
                        break;
                    case "wifi":
                        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                                NetworkInfo.State.CONNECTED));
                        break;
                    case "wait":
                        // Affects only the drain right after this line.
                        quiet = call.getLongValue(1);
                        break;
                    default:
                        // An unknown command still goes to standard output, followed by a normal
                        // drain.
                        System.out.println("unknown command: " + line);
                }
            }
            drain(activity, quiet);
        }
    }

    /**
     * Runs an engine call on the engine's thread and returns its result; meanwhile the main looper
     * keeps running, so what the SDK posts to the UI thread still runs.
     */
    private static <T> T onEngine(Callable<T> call) throws Exception {
        // Waits in 20 ms slices and runs the main looper between them, so an engine call that
        // waits on the UI thread still gets its posts run. There is no overall limit, and an
        // exception from the call comes out as ExecutionException.
        Future<T> result = ENGINE.submit(call);
        while (true) {
            try {
                return result.get(20, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        }
    }

    /**
     * Gives the host this machine's figures, which Robolectric otherwise answers with 0: for the
     * data directory, the space of the folder where Robolectric keeps the app's data, and the
     * total and free memory.
     */
    private static void reportMachine() {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        // Sizes are given in blocks: total, free and available, in that order.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks(data.getTotalSpace()),
                blocks(data.getFreeSpace()), blocks(data.getUsableSpace()));
        // The cast relies on the JDK's com.sun.management bean, which also reports total and free
        // memory.
        com.sun.management.OperatingSystemMXBean system =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = system.getTotalMemorySize();
        memory.availMem = system.getFreeMemorySize();
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
    }

    private static int blocks(long bytes) {
        // Capped at int range, e.g. with 4096-byte blocks 1 TiB gives 268,435,456 blocks, while
        // anything above about 8 TiB is capped.
        return (int) Math.min(bytes / ShadowStatFs.BLOCK_SIZE, Integer.MAX_VALUE);
    }

    /**
     * Answers the last permission request that the activity made, through its
     * onRequestPermissionsResult; granting also grants the permissions in the host.
     */
    private static void answerPermissions(UnityPlayerActivity activity, boolean granted) {
        // Without an earlier request this is null and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            // The host grants first, so permission checks made from the callback already see the
            // grant.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // One result per permission, all the same.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void deliverResult(UnityPlayerActivity activity, JSONArray call) {
        ShadowActivity shadow = shadowOf(activity);
        Integer requestCode = call.getInteger(1);
        if (requestCode == null) {
            // Takes an entry off the shadow's list, so each started activity is answered once.
            // null when none is left.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            requestCode = started.requestCode;
        }
        Intent data = new Intent();
        // The extras are optional. Every value is put as a string, so numbers arrive in their text
        // form.
        JSONObject extras = call.size() > 3 ? call.getJSONObject(3) : new JSONObject();
        for (String key : extras.keySet()) {
            data.putExtra(key, extras.getString(key));
        }
        // A null result code reads as 0, which is RESULT_CANCELED.
        shadow.callOnActivityResult(requestCode, call.getIntValue(2), data);
    }

    /**
     * Runs what was posted to the main looper and prints every queued engine message, until none
     * has come for quietMs.
     */
    private static void drain(UnityPlayerActivity activity, long quietMs) throws InterruptedException {
        // Every printed message restarts the quiet timer, so a steady stream keeps the drain
        // going.
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quietMs) {
            // Advances the looper's clock by 20 ms and runs what is due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Object message;
            while ((message = activity.consume()) != null) {
                System.out.println(JSON.toJSONString(message));
                last = System.currentTimeMillis();
            }
            // A real sleep gives background threads time to produce messages.
            Thread.sleep(20);
        }
    }
}
