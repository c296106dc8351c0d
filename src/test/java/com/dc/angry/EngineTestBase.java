package com.dc.angry;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.env.UnityPlayerActivity;
import com.dc.angry.utils.common.ThreadUtils;
import com.dc.angry.utils.sp.PreferManager;
import com.dianchu.chaosgateway.server.StandInGateway;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the host does (the manifest's AngryApplication, then UnityPlayerActivity),
 * with the stand-in gateway listening where config.json points, and talks to it as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

    protected static StandInGateway gateway;
    protected ActivityController<UnityPlayerActivity> controller;
    protected UnityPlayerActivity activity;
    /** Messages that nextMessage read while it waited for another callback. */
    protected final List<Object> passedOver = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // A fresh stand-in for each test: earlier tests' apps still hold links to the last one.
        if (gateway != null) {
            gateway.stop();
        }
        gateway = new StandInGateway(StandInGateway.DEFAULT_PORT).start();
        // Each test gets a new Application in the same class loader, but PreferManager keeps the
        // preferences it opened, and ThreadUtils its fixed pools, in static maps: drop them, so that
        // each test starts as a fresh install in a fresh process does (empty preferences, no pool
        // threads still busy with the last test's work).
        clearStaticMap(PreferManager.class, "refMap");
        // shutdownNow interrupts pool threads still running the last test's work; the tasks it
        // hands back unrun are dropped.
        for (Object pool : clearStaticMap(ThreadUtils.class, "FIXED_POOLS")) {
            ((ExecutorService) pool).shutdownNow();
        }
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // The start-up's own engine messages are discarded here, so a test's nextMessage and
        // passedOver see only what the test caused.
        drainMessages();
    }

    /** Empties a static map and gives what it held. */
    private static List<Object> clearStaticMap(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Map<?, ?> map = (Map<?, ?>) field.get(null);
        // Copying and clearing under the map's own monitor makes them one step against any code
        // that synchronizes on the same map.
        synchronized (map) {
            List<Object> values = new ArrayList<>(map.values());
            map.clear();
            return values;
        }
    }

    protected String[] invoke(long ref, String method, String... params) {
        return activity.invoke(ref, method, params);
    }

    /** The engine's findService: the reference of the service. */
    protected long findService(String name, String extra) {
        String[] back = invoke(-1, "findService", JSON.toJSONString(name), JSON.toJSONString(extra));
        // The second element is the error part of the engine reply; an empty one means the call
        // succeeded.
        assertEquals("", back[1]);
        return JSON.parseObject(back[0]).getLongValue("__ref");
    }

    /** An engine callback as the engine passes it. */
    protected static String callback(long ref) {
        return "{\"__platform\":\"unity\",\"__ref\":" + ref + "}";
    }

    /**
     * Awaits the task that an engine call returned, with an engine callback, and gives the
     * onSuccess or onError message.
     */
    protected InvokeMessage awaitTask(String[] taskPair, long callbackRef, long timeoutMs) {
        assertEquals("", taskPair[1]);
        long taskRef = JSON.parseObject(taskPair[0]).getLongValue("__ref");
        assertEquals("", invoke(taskRef, "await", callback(callbackRef))[1]);
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // One deadline covers all the skipped onSubscribe messages. Once it has passed,
            // nextMessage is given zero or less and fails at once.
            InvokeMessage message = nextMessage(callbackRef, end - System.currentTimeMillis());
            if (!"onSubscribe".equals(message.funcName)) {
                return message;
            }
        }
    }

    /** Runs the main looper until the engine gets a message for callbackRef. */
    protected InvokeMessage nextMessage(long callbackRef, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock on by 10 ms and runs the delayed work that
            // falls due. The sleep below gives real threads, such as sockets and pools, time to
            // deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Object message;
            while ((message = activity.consume()) != null) {
                if (message instanceof InvokeMessage && ((InvokeMessage) message).ref == callbackRef) {
                    return (InvokeMessage) message;
                }
                // Other messages are kept rather than lost, so a test can still inspect them.
                passedOver.add(message);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no engine message for callback " + callbackRef);
        // fail always throws, so this return is never reached.
        return null;
    }

    /** Runs what the main looper holds and gives every queued engine message. */
    protected List<Object> drainMessages() {
        // idle runs only the work that is due now. Delayed posts stay queued, unlike with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> messages = new ArrayList<>();
        Object message;
        while ((message = activity.consume()) != null) {
            messages.add(message);
        }
        return messages;
    }
}
