/*
 * Drives the plug-in services end to end through the engine's message bridge. Each test finds a
 * service by name and plug-in key, invokes methods with JSON-encoded arguments, and reads results
 * from the returned string pairs. An asynchronous call returns a task handle: startAwait
 * subscribes to it with a numbered callback, and result later collects that callback's answer.
 * Sign-in and share flows need startAwait, then nextStarted to take the activity the plug-in
 * opened, then answer to feed it a result, and only then result. Monitor output is checked in the
 * Robolectric-captured Android log or in events the gateway received, which waitFor polls while it
 * drains messages and idles the main looper.
 */
package com.dc.angry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The plug-in modules: Google and Facebook login and share, the monitors, chat, plug-in info. */
public class PluginTest extends EngineTestBase {

    @Test
    public void googleLoginGoesFromTheActivityResultToAUserOfTheUsercenter() {
        initSdk();
        long login = findService("LoginService", "google");
        // The callback reference 11 belongs to this call only; result(11) reads its messages. Each
        // test picks its own references (11, 12, 21 to 24, 31 to 33, 41), apart from the 1 that
        // initSdk uses.
        startAwait(invoke(login, "login"), 11);
        IntentForResult started = nextStarted();
        // the sign-in asks for an id token for the client id in config.json
        assertEquals("local-google-client-id", started.intent.getStringExtra("server_client_id"));
        // A successful sign-in result with an id and an id token. The login's onSuccess value is
        // JSON text, so the login type arrives quoted.
        answer(started, Activity.RESULT_OK, "id", "g-1", "id_token", "t1");
        InvokeMessage done = result(11);
        assertEquals("onSuccess", done.funcName);
        assertEquals("\"google\"", done.params[0]);

        long account = findService("AccountService", "");
        // getUserId answers with a JSON string, so parsing it as a String strips the quotes before
        // checking that it is all digits, which "g-1" is not.
        assertTrue(JSON.parseObject(invoke(account, "getUserId")[0], String.class).matches("\\d+"));
        assertEquals("\"google\"", invoke(account, "getCurrentLoginType")[0]);
    }

    @Test
    public void facebookLoginGoesFromTheActivityResultToAUserOfTheUsercenter() {
        initSdk();
        long login = findService("LoginService", "facebook");
        startAwait(invoke(login, "login"), 12);
        answer(nextStarted(), Activity.RESULT_OK, "user_id", "f-1", "access_token", "t2");
        InvokeMessage done = result(12);
        assertEquals("\"facebook\"", done.params[0]);
        assertEquals("\"facebook\"", invoke(findService("AccountService", ""), "getCurrentLoginType")[0]);
    }

    @Test
    public void cancelledOrFailedSignInsEndTheLoginWithTheirCodes() {
        initSdk();
        long google = findService("LoginService", "google");
        long facebook = findService("LoginService", "facebook");
        // LOGIN_THIRD_CANCEL 101002, LOGIN_THIRD_ERROR 101001
        startAwait(invoke(google, "login"), 21);
        answer(nextStarted(), Activity.RESULT_CANCELED);
        assertEquals(101002, sdkCode(result(21)));
        startAwait(invoke(google, "login"), 22);
        // A RESULT_OK that carries an "error" extra still ends as an error, not as a success.
        answer(nextStarted(), Activity.RESULT_OK, "error", "no account");
        assertEquals(101001, sdkCode(result(22)));
        startAwait(invoke(facebook, "login"), 23);
        answer(nextStarted(), Activity.RESULT_CANCELED);
        assertEquals(101002, sdkCode(result(23)));
        startAwait(invoke(facebook, "login"), 24);
        // RESULT_FIRST_USER is neither OK nor CANCELED, and for this login it ends as an error
        // rather than a cancel.
        answer(nextStarted(), Activity.RESULT_FIRST_USER);
        assertEquals(101001, sdkCode(result(24)));
    }

    @Test
    public void facebookSharesALinkOrAPhotoAndRefusesNoShareInfo() throws Exception {
        long share = findService("ShareService", "facebook");
        // For a link share, shareData is the URL, which is handed on as the content_url extra.
        startAwait(invoke(share, "share", "{\"shareType\":\"link\",\"shareData\":\"http://127.0.0.1/page\"}"), 31);
        IntentForResult started = nextStarted();
        assertEquals("http://127.0.0.1/page", started.intent.getStringExtra("content_url"));
        answer(started, Activity.RESULT_OK, "post_id", "post-1");
        // The post id from the result becomes the onSuccess value, again as JSON text.
        assertEquals("\"post-1\"", result(31).params[0]);

        // A real 8x8 PNG is written to the cache directory so that the photo share has a file it
        // can decode; the started intent then carries one Bitmap per photo.
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Built as a JSON object rather than by hand, so the file path is quoted as proper JSON
        // text.
        startAwait(invoke(share, "share", JSON.toJSONString(new JSONObject()
                .fluentPut("shareType", "photo").fluentPut("shareData", picture.getPath()))), 32);
        started = nextStarted();
        List<Bitmap> photos = started.intent.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        assertNotNull(photos.get(0));
        // a cancelled share is SHARE_THIRD_CANCEL 108003
        answer(started, Activity.RESULT_CANCELED);
        assertEquals(108003, sdkCode(result(32)));

        // SHARE_PARAM_ERROR 108001, without opening anything
        startAwait(invoke(share, "share", "null"), 33);
        assertEquals(108001, sdkCode(result(33)));
        // Draining first lets any activity start that the refused share queued happen before the
        // check that nothing was started.
        drainMessages();
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void facebookAndAppsFlyerMonitorsLogPurchasesLevelsAndNamedEvents() {
        long facebook = findService("MonitorService", "facebook");
        invoke(facebook, "doMonitor", "\"pay\"", "\"p1\"", "{\"revenue\":2.5,\"currency\":\"EUR\"}");
        invoke(facebook, "doMonitor", "\"level\"", "\"l1\"", "{\"level_value\":\"7\"}");
        invoke(facebook, "doMonitor", "\"tutorial\"", "\"t1\"", "{\"step\":3}");
        // subList(1, 4) skips the first AppEventsLogger line. The three lines show the mapping:
        // pay becomes a purchase with revenue and currency, level becomes fb_mobile_level_achieved
        // with level_value renamed fb_level, and any other name is logged as its own event with
        // its params.
        assertEquals("[purchase 2.5 EUR, event fb_mobile_level_achieved fb_level=7, event tutorial step=3]",
                logs("AppEventsLogger").subList(1, 4).toString());

        long appsflyer = findService("MonitorService", "appsflyer");
        invoke(appsflyer, "doMonitor", "\"pay\"", "\"p1\"", "{\"revenue\":2.5,\"currency\":\"EUR\"}");
        invoke(appsflyer, "doMonitor", "\"level\"", "\"l1\"", "{\"level_value\":\"7\"}");
        invoke(appsflyer, "doMonitor", "\"tutorial\"", "\"t1\"", "{\"step\":3}");
        List<String> tracked = logs("AppsFlyer");
        // The first AppsFlyer line is the tracking start, which carries the dev key from the
        // config. The line is passed as the assertion message so that it is shown on failure.
        assertTrue(tracked.get(0), tracked.get(0).startsWith("startTracking") && tracked.get(0).contains("devKey=local-appsflyer-dev-key"));
        String pay = tracked.get(1);
        // The purchase line is checked with contains because the order of the entries in its map
        // is not asserted.
        assertTrue(pay, pay.startsWith("trackEvent af_purchase ") && pay.contains("af_revenue=2.5") && pay.contains("af_currency=EUR"));
        assertEquals("trackEvent af_level_achieved {af_level=7}", tracked.get(2));
        assertEquals("trackEvent tutorial {step=3}", tracked.get(3));
    }

    @Test
    public void dianchuEventsReachAdtraceAndFailedSendsAreCachedAndSentAgain() {
        // Counting the events already received lets adtrace look only at events this test caused.
        int seen = gateway.adtraceEvents().size();
        initSdk();
        // the active event on connect
        JSONObject active = adtrace(seen, e -> "active_event".equals(e.getString("event")));
        assertEquals("local-ad-uuid", active.getJSONObject("data").getString("ad_uuid"));
        assertEquals("local-channel", active.getJSONObject("data").getString("channel_id"));

        long dianchu = findService("MonitorService", "dianchu");
        invoke(dianchu, "doMonitor", "\"level up\"", "\"event_t1\"", "{\"data\":{\"level\":3}}");
        JSONObject data = adtrace(seen, e -> "event_t1".equals(e.getJSONObject("data").getString("event_id")))
                .getJSONObject("data");
        assertEquals("level up", data.getString("event_name"));
        assertEquals(3, data.getIntValue("level"));

        // while the gateway fails, the event waits in the cache, and goes when it answers again
        gateway.setGwCode("500");
        invoke(dianchu, "doMonitor", "\"failing\"", "\"event_t2\"", "{\"data\":{}}");
        // cachedEvents maps each unsent event id to its cached entry. The entry records the path
        // it was meant for, here custom_event.
        waitFor(() -> cachedEvents().containsKey("event_t2"), 60000);
        assertEquals("custom_event", cachedEvents().getJSONObject("event_t2").getString("path"));
        gateway.setGwCode("1");
        // Once sends succeed, the cached event reaches adtrace, and only after that is its cache
        // entry expected to be removed.
        adtrace(seen, e -> "event_t2".equals(e.getJSONObject("data").getString("event_id")));
        waitFor(() -> !cachedEvents().containsKey("event_t2"), 60000);

        // two repeatable events cached at once: each, once sent, removes its own entry
        gateway.setGwCode("500");
        invoke(dianchu, "doMonitor", "\"again\"", "\"event_ra\"", "{\"isRepeat\":true,\"data\":{}}");
        invoke(dianchu, "doMonitor", "\"again\"", "\"event_rb\"", "{\"isRepeat\":true,\"data\":{}}");
        waitFor(() -> cachedEvents().keySet().stream().filter(k -> k.startsWith("event_r")).count() == 2, 60000);
        // their second tries, right after caching, fail too; the third ones go through
        long secondTriesDone = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > secondTriesDone, 5000);
        gateway.setGwCode("1");
        // Both entries are gone only if each send removed its own key; removing the whole map or
        // the other key would leave one behind.
        waitFor(() -> cachedEvents().keySet().stream().noneMatch(k -> k.startsWith("event_r")), 60000);
    }

    @Test
    public void loginNotificationsBecomeDianchuEvents() {
        int seen = gateway.adtraceEvents().size();
        initSdk();
        long notify = findService("NotifyService", "");
        // device_login_start from DEVICE with null params becomes event_9. social_login_end from
        // FACEBOOK becomes event_12, with the login type lower-cased into reserve1 and the params'
        // k copied into the event data.
        invoke(notify, "notify", "\"device_login_start\"", "\"DEVICE\"", "null");
        invoke(notify, "notify", "\"social_login_end\"", "\"FACEBOOK\"", "{\"k\":\"v\"}");
        assertEquals("设备号登陆开始", adtrace(seen, e -> "event_9".equals(e.getJSONObject("data")
                .getString("event_id"))).getJSONObject("data").getString("event_name"));
        JSONObject social = adtrace(seen, e -> "event_12".equals(e.getJSONObject("data").getString("event_id")))
                .getJSONObject("data");
        assertEquals("facebook", social.getString("reserve1"));
        assertEquals("v", social.getString("k"));
    }

    @Test
    public void faqAndStaffWindowReachTheChatWithTheUsersIds() {
        initSdk();
        // Logging in first gives the account a user id, which the FAQ call must pass on as uid.
        startAwait(invoke(findService("LoginService", "google"), "login"), 41);
        answer(nextStarted(), Activity.RESULT_OK, "id", "g-chat", "id_token", "t");
        result(41);
        String uid = JSON.parseObject(invoke(findService("AccountService", ""), "getUserId")[0], String.class);

        invoke(findService("FAQService", ""), "showFAQ",
                "{\"roleName\":\"Hero\",\"roleId\":\"r7\",\"serverId\":\"s1\",\"vip\":\"3\",\"title\":\"Help\"}");
        String faq = logs("ELvaChatServiceSdk").get(0);
        // The title becomes name, uid is the logged-in user's id rather than any field of the
        // argument, and serverId comes from the argument.
        assertTrue(faq, faq.startsWith("showElva appId=local-aihelp-app-id domain=127.0.0.1 name=Help"));
        assertTrue(faq, faq.contains(" roleName=Hero uid=" + uid + " serverId=s1 showConversationFlag=1 "));
        // The tags are the roleId followed by "viplv:" plus the vip value.
        assertTrue(faq, faq.contains("elva-tags=[r7, viplv:3]"));

        invoke(findService("StaffService", ""), "showStaffWindow", "{\"uid\":\"u-9\",\"roleId\":\"r8\"}");
        String staff = logs("ELvaChatServiceSdk").get(1);
        // The staff window takes uid from its argument (u-9). serverId and the vip level are
        // absent there, so both come out empty.
        assertTrue(staff, staff.startsWith("showConversation ") && staff.contains(" uid=u-9 serverId= "));
        assertTrue(staff, staff.contains("elva-tags=[r8, viplv:]"));
    }

    @Test
    public void pluginExtraInfoGivesTheConfigValues() {
        assertEquals("{\"app_id\":\"local-facebook-app-id\"}",
                invoke(findService("PluginUniqueService", "facebook"), "getPluginExtraInfo")[0]);
        // The aihelper info is compared as parsed objects, so its key order does not matter; the
        // other two are compared as exact strings.
        assertEquals(JSON.parseObject("{\"app_id\":\"local-aihelp-app-id\",\"app_key\":\"local-aihelp-app-key\",\"domain\":\"127.0.0.1\"}"),
                JSON.parseObject(invoke(findService("PluginUniqueService", "aihelper"), "getPluginExtraInfo")[0]));
        assertEquals("{\"dev_key\":\"local-appsflyer-dev-key\"}",
                invoke(findService("PluginUniqueService", "appsflyer"), "getPluginExtraInfo")[0]);
    }

    private void initSdk() {
        // Initialization is awaited on callback reference 1 with a 60000 ms limit and must end in
        // onSuccess.
        InvokeMessage done = awaitTask(invoke(findService("PackageService", ""), "initializeSDK", "\"\""), 1, 60000);
        assertEquals("onSuccess", done.funcName);
    }

    private void startAwait(String[] taskPair, long callbackRef) {
        // invoke returns a pair: JSON text of the result in slot 0 and error text in slot 1, where
        // "" means no error. Slot 0 here holds {"__ref":n}, the handle of the task.
        assertEquals("", taskPair[1]);
        long taskRef = JSON.parseObject(taskPair[0]).getLongValue("__ref");
        // await only subscribes callback(callbackRef) to the task and returns; the outcome is read
        // later by result.
        assertEquals("", invoke(taskRef, "await", callback(callbackRef))[1]);
    }

    private InvokeMessage result(long callbackRef) {
        while (true) {
            InvokeMessage message = nextMessage(callbackRef, 60000);
            // onSubscribe messages are skipped, so the first other message, onSuccess or onError,
            // is returned. Each wait is given 60000 ms.
            if (!"onSubscribe".equals(message.funcName)) {
                return message;
            }
        }
    }

    private static int sdkCode(InvokeMessage message) {
        assertEquals("onError", message.funcName);
        // Fails unless the message is onError, then reads sdkCode from its first parameter's JSON.
        return JSON.parseObject(message.params[0]).getIntValue("sdkCode");
    }

    /** The next activity that the app started for a result. */
    private IntentForResult nextStarted() {
        // Polls for up to 10 s, idling the main looper in 10 ms steps so that posted work can
        // start the activity. Each call takes one started activity off the shadow's queue, so each
        // started activity can be answered only once.
        long end = System.currentTimeMillis() + 10000;
        IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no activity started for a result");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return started;
    }

    /** The host delivers the started activity's result, with String extras (name, value, ...). */
    private void answer(IntentForResult started, int resultCode, String... extras) {
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            // The extras come in name/value pairs. An odd count would throw at extras[i + 1].
            data.putExtra(extras[i], extras[i + 1]);
        }
        // The started request's own requestCode routes the result to the request that opened it.
        shadowOf(activity).callOnActivityResult(started.requestCode, resultCode, data);
    }

    private static List<String> logs(String tag) {
        // Returns only the message texts, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The first event that adtrace.v2 received since index from and that matches. */
    private JSONObject adtrace(int from, Predicate<JSONObject> match) {
        // A one-slot array, because the lambda cannot assign a local variable.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            List<JSONObject> events = gateway.adtraceEvents();
            // Every poll rescans from index from, so the first matching event is returned however
            // late it arrives. A from larger than the list size would make subList throw.
            for (JSONObject event : events.subList(from, events.size())) {
                if (match.test(event)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        }, 60000);
        return found[0];
    }

    private static JSONObject cachedEvents() {
        // The "{}" default makes an empty cache parse to an empty object, so containsKey and
        // keySet work before anything has been cached.
        return JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
    }

    private void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The timeout is checked only while the condition is false, so a condition that is already
        // true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            drainMessages();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real-time sleep gives background threads time to progress between polls. An
                // interruption is rethrown unchecked.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
