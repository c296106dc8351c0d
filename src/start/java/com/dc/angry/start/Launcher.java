package com.dc.angry.start;

import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the stand-in gateway (stubs/) listens on 127.0.0.1 at the port that
 * config.json names, then Robolectric plays the Android host, which creates the manifest's
 * AngryApplication and takes UnityPlayerActivity through its lifecycle; this class then plays the
 * engine. Each line of standard input is a JSON array:
 * <ul>
 * <li>{@code [ref, "method", ["param", ...]]}: activity.invoke; prints the returned pair;</li>
 * <li>{@code ["unref", ref]}: activity.unref;</li>
 * <li>{@code ["back"]}, {@code ["pause"]}, {@code ["resume"]}, {@code ["stop"]}, {@code ["destroy"]}:
 * what the host would deliver;</li>
 * <li>{@code ["result", requestCode, resultCode, {extras}]}: an activity result; a null request
 * code takes that of the activity that the app last started for a result;</li>
 * <li>{@code ["wait", ms]}: waits that long for asynchronous messages;</li>
 * <li>{@code ["push", "body"]}: the stand-in gateway sends a one-way push frame.</li>
 * </ul>
 * After each line every message that consume() yields is printed, one JSON object a line, until
 * none has come for a short while.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private static final long QUIET_MS = 1000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInGateway gateway = new StandInGateway(StandInGateway.DEFAULT_PORT).start();
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity activity = controller.get();
        drain(activity, QUIET_MS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            JSONArray call = JSON.parseArray(line);
            long quiet = QUIET_MS;
            if (call.get(0) instanceof Number) {
                String[] params = call.getJSONArray(2).toJavaList(String.class).toArray(new String[0]);
                System.out.println(JSON.toJSONString(activity.invoke(call.getLongValue(0), call.getString(1), params)));
            } else {
                switch (call.getString(0)) {
                    case "unref":
                        activity.unref(call.getLongValue(1));
                        break;
                    case "back":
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
                    case "wait":
                        quiet = call.getLongValue(1);
                        break;
                    default:
                        System.out.println("unknown command: " + line);
                }
            }
            drain(activity, quiet);
        }
    }

    private static void deliverResult(UnityPlayerActivity activity, JSONArray call) {
        ShadowActivity shadow = shadowOf(activity);
        Integer requestCode = call.getInteger(1);
        if (requestCode == null) {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            requestCode = started.requestCode;
        }
        Intent data = new Intent();
        JSONObject extras = call.size() > 3 ? call.getJSONObject(3) : new JSONObject();
        for (String key : extras.keySet()) {
            data.putExtra(key, extras.getString(key));
        }
        shadow.callOnActivityResult(requestCode, call.getIntValue(2), data);
    }

    /**
     * Runs what was posted to the main looper and prints every queued engine message, until none
     * has come for quietMs.
     */
    private static void drain(UnityPlayerActivity activity, long quietMs) throws InterruptedException {
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < quietMs) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Object message;
            while ((message = activity.consume()) != null) {
                System.out.println(JSON.toJSONString(message));
                last = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
