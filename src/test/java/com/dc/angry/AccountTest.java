/*
 * Drives the account, login, package and pay services through the engine bridge, with the test
 * gateway from EngineTestBase answering their requests. Each test first calls initialized, which
 * runs initializeSDK with a legacy data path and returns the AccountService reference.
 * Asynchronous bridge methods go through call, which gives each call its own callback id and waits
 * for onSuccess or onError; ok and error then unpack the first parameter. Tasks taken straight
 * from services run through result, which pumps the Robolectric main looper in waitFor until an
 * outcome arrives.
 */
package com.dc.angry;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.abs.AbsProductManager;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPayService;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.utils.sp.PreferManager;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Accounts, the device login, the data migration and the pay helper, through the gateway. */
public class AccountTest extends EngineTestBase {

    /**
     * Callback ids for awaitTask: the first call waits on 100, the next on 101, so each call uses
     * a distinct id.
     */
    private long nextCallback = 100;

    /** Calls a method that returns a task and gives its onSuccess or onError message. */
    private InvokeMessage call(long ref, String method, String... params) {
        // The post-increment hands out the current id and advances the counter; 30000 is the
        // timeout in milliseconds passed to awaitTask.
        return awaitTask(invoke(ref, method, params), nextCallback++, 30000);
    }

    private static String ok(InvokeMessage message) {
        // The failure message is the JSON of all params, so an unexpected onError shows its error
        // payload in the assertion output.
        assertEquals(JSON.toJSONString(message.params), "onSuccess", message.funcName);
        // The first parameter is still JSON-encoded, so a string result keeps its quotes, as in
        // "\"radical\"".
        return message.params[0];
    }

    /**
     * An error arrives as one JSON object; tests read its sdkCode and its nested extra object.
     */
    private static JSONObject error(InvokeMessage message) {
        assertEquals("onError", message.funcName);
        return JSON.parseObject(message.params[0]);
    }

    /**
     * Every bridge parameter is JSON, so the path is quoted before initializeSDK runs; success is
     * asserted before AccountService is looked up, so a failed start fails the test here.
     */
    private long initialized(String oldDataPath) {
        long pkg = findService("PackageService", "");
        ok(call(pkg, "initializeSDK", JSON.toJSONString(oldDataPath)));
        return findService("AccountService", "");
    }

    /** Runs a task of a service the program finds through ServiceFinderProxy. */
    private <T> T result(ITask<T> task) {
        // A one-element array lets the anonymous awaiter hand back its outcome; null here means
        // the task has not finished.
        Object[] outcome = new Object[1];
        task.await(new IAwait<T>() {
            // A null success is stored as the string "null" so waitFor still sees completion; the
            // caller then receives that string cast to T.
            public void onSuccess(T value) { outcome[0] = value == null ? "null" : value; }
            public void onError(Throwable error) { outcome[0] = error; }
            public void onSubscribe(IDisposable disposable) { }
        });
        waitFor(() -> outcome[0] != null);
        // An error outcome fails the test, keeping the task's throwable as the cause.
        if (outcome[0] instanceof Throwable) throw new AssertionError((Throwable) outcome[0]);
        @SuppressWarnings("unchecked") T value = (T) outcome[0];
        return value;
    }

    /**
     * Polls for at most 30 seconds of wall-clock time, failing with "timed out" after that.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each round advances the Robolectric main looper by 10 ms so work posted to it runs,
            // then sleeps 10 ms so other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static String account(String name, String password) {
        // Built by concatenation with no escaping, so names and passwords must not contain quotes
        // or backslashes.
        return "{\"account\":\"" + name + "\",\"password\":\"" + password + "\"}";
    }

    @Test
    public void deviceLoginReachesUserService() {
        long account = initialized("/nonexistent");
        long login = findService("LoginService", "device");
        // A concurrent set, since the observer may be called from a thread other than the test's;
        // as a set it counts a repeated tag only once.
        Set<String> heard = ConcurrentHashMap.newKeySet();
        ServiceFinderProxy.findService(INotifyService.class).observe((tag, message, extra) -> {
            if (tag.startsWith("device_login")) heard.add(tag);
        });
        assertEquals("\"device\"", ok(call(login, "login")));
        // Both the start and the end tag must arrive; the login result alone does not wait for
        // them.
        waitFor(() -> heard.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("device_login_start", "device_login_end")), heard);

        IUserService user = ServiceFinderProxy.findService(IUserService.class);
        assertFalse(user.getUserId().isEmpty());
        assertFalse(user.getSessionToken().isEmpty());
        // The internal service and the bridge must agree; the bridge answer is JSON-encoded, hence
        // toJSONString on the direct value.
        assertEquals(JSON.toJSONString(user.getUserId()), invoke(account, "getUserId")[0]);
        assertEquals(JSON.toJSONString(user.getUserToken()), invoke(account, "getUserToken")[0]);
        assertEquals("\"device\"", invoke(account, "getCurrentLoginType")[0]);
    }

    @Test
    public void registerLoginAndTokenLogin() {
        long account = initialized("/nonexistent");
        assertEquals("\"radical\"", ok(call(account, "accountRegister", account("alice", "pw1"))));
        // Kept in its JSON form so it can be compared directly with later getUserId answers.
        String uid = invoke(account, "getUserId")[0];
        assertEquals("\"radical\"", invoke(account, "getCurrentLoginType")[0]);
        assertEquals("1", invoke(account, "getUserType")[0]);

        // Logging in again with the same credentials must land on the account just registered.
        assertEquals("\"radical\"", ok(call(account, "login", account("alice", "pw1"))));
        assertEquals(uid, invoke(account, "getUserId")[0]);
        // tokenLogin takes no credentials and must resume the same user id as the password login
        // before it.
        assertEquals("\"radical\"", ok(call(account, "tokenLogin")));
        assertEquals(uid, invoke(account, "getUserId")[0]);
    }

    @Test
    public void quickRegisterGivesAnAccountThatLogsIn() {
        long account = initialized("/nonexistent");
        // quickRegister returns generated credentials as a JSON object; passing them straight back
        // to login shows they work.
        JSONObject made = JSON.parseObject(ok(call(account, "quickRegister")));
        assertFalse(made.getString("account").isEmpty());
        assertFalse(made.getString("password").isEmpty());
        assertEquals("\"radical\"", ok(call(account, "login", made.toJSONString())));
    }

    @Test
    public void bindUnbindAndBindingList() {
        long account = initialized("/nonexistent");
        // the test plays a social plug-in that the program has no module for
        ServiceFinderProxy.getServiceDispatcher().getServiceMgr().register(ISocialService.class, "vkontakte",
                (ISocialService) () -> Tasker.success(new ISocialService.UidAndToken("vkontakte", "vk-7", "vk-token")));
        // Registering first gives a logged-in account to bind the registered social service to.
        ok(call(account, "accountRegister", account("bob", "pw2")));

        // The binding list then holds the account's own type first and the bound one second, while
        // the current login type does not change.
        assertEquals("\"vkontakte\"", ok(call(account, "bind", "\"vkontakte\"")));
        assertEquals("[\"radical\",\"vkontakte\"]", ok(call(account, "getBindingList")));
        assertEquals("\"radical\"", invoke(account, "getCurrentLoginType")[0]);
        assertEquals("\"vkontakte\"", ok(call(account, "unBind", "\"vkontakte\"")));
        assertEquals("[\"radical\"]", ok(call(account, "getBindingList")));
    }

    @Test
    public void accountErrorsBeforeAnyRequest() {
        long account = initialized("/nonexistent");
        // Blank fields are rejected with the same code whether the call is login or
        // accountRegister.
        assertEquals(102001, error(call(account, "login", account("", "pw"))).getIntValue("sdkCode"));
        assertEquals(102001, error(call(account, "accountRegister", account("carol", ""))).getIntValue("sdkCode"));
        // the stored refresh token outlives an app in this JVM: start as a fresh install has none
        PreferManager.remove("local_token", "");
        assertEquals(102011, error(call(account, "tokenLogin")).getIntValue("sdkCode"));
        // These run with no account logged in; after registering below, bind to a name with no
        // registered service gives a different code.
        assertEquals(102006, error(call(account, "bind", "\"google\"")).getIntValue("sdkCode"));

        ok(call(account, "accountRegister", account("carol", "pw3")));
        assertEquals(102007, error(call(account, "bind", "\"nosuchplatform\"")).getIntValue("sdkCode"));
    }

    @Test
    public void serverErrorsMapToAccountErrors() {
        long account = initialized("/nonexistent");
        ok(call(account, "accountRegister", account("dave", "pw4")));

        // The wrong-password reply keeps the plug-in's own code and message under extra, next to
        // the mapped sdkCode.
        JSONObject wrong = error(call(account, "login", account("dave", "bad")));
        assertEquals(102002, wrong.getIntValue("sdkCode"));
        assertEquals(3, wrong.getJSONObject("extra").getIntValue("pluginCode"));
        assertEquals("wrong password", wrong.getJSONObject("extra").getString("pluginMessage"));

        // setGwCode sets the code the test gateway answers with: 102 maps a login to 102003, 230
        // maps getBindingList to 102012; it is set back to "1" afterwards.
        gateway.setGwCode("102");
        assertEquals(102003, error(call(account, "login", account("dave", "pw4"))).getIntValue("sdkCode"));
        gateway.setGwCode("230");
        assertEquals(102012, error(call(account, "getBindingList")).getIntValue("sdkCode"));
        gateway.setGwCode("1");
    }

    @Test
    public void initializeMigratesLegacyDataOnce() throws Exception {
        Context context = activity.getApplicationContext();
        // Seeds preference files under the legacy names; the "other" key is not one the migration
        // moves, so it shows that only moved keys are removed.
        context.getSharedPreferences("DCDeviceId", Context.MODE_PRIVATE).edit()
                .putString("deviceId", "legacy-device").putString("deviceType", "imei").commit();
        context.getSharedPreferences("ADMonitor", Context.MODE_PRIVATE).edit()
                .putBoolean("isactivity_first", true).putLong("timeStamp_first", 42L).putString("other", "x").commit();
        // preferences outlive an app in this JVM: start as a device that has not migrated
        PreferManager.remove("isMigrated", false);

        // Migration runs during initializeSDK even with no legacy directory and sets isMigrated.
        initialized("/nonexistent");
        assertTrue(PreferManager.get("isMigrated", false));
        // The legacy device id becomes the DeviceService id and is deleted from the old file.
        assertEquals("\"legacy-device\"", invoke(findService("DeviceService", ""), "getDcDeviceId")[0]);
        assertFalse(context.getSharedPreferences("DCDeviceId", Context.MODE_PRIVATE).contains("deviceId"));
        // The two event flags move to the events store with their values, leaving only "other"
        // behind in ADMonitor.
        assertTrue(PreferManager.useEvents().get("isactivity_first", false));
        assertEquals(42L, (long) PreferManager.useEvents().get("timeStamp_first", 0L));
        assertEquals("{other=x}", context.getSharedPreferences("ADMonitor", Context.MODE_PRIVATE).getAll().toString());
        // try-with-resources closes the cursor and the database; a count of zero means no table
        // named eventList exists in adMonitor.db.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("adMonitor.db").getPath(), null, 0);
             Cursor tables = db.rawQuery("select name from sqlite_master where name = ?", new String[]{"eventList"})) {
            assertEquals(0, tables.getCount());
        }

        // a legacy login file that does not decrypt fails the initialization with 953
        PreferManager.remove("isMigrated", false);
        // A fresh temporary directory holds a single legacy login file whose content does not
        // decrypt.
        File old = Files.createTempDirectory("legacy").toFile();
        try (FileWriter writer = new FileWriter(new File(old, "longe9.json"))) {
            writer.write("bm90IGVuY3J5cHRlZA==");
        }
        JSONObject failed = error(call(findService("PackageService", ""), "initializeSDK", JSON.toJSONString(old.getPath())));
        assertEquals(106001, failed.getIntValue("sdkCode"));
        assertEquals(953, failed.getJSONObject("extra").getIntValue("pluginCode"));
        // After the failed start isMigrated stays false.
        assertFalse(PreferManager.get("isMigrated", false));
    }

    /** The products of a pay plug-in; the test is that plug-in. */
    static class Products extends AbsProductManager {
        /**
         * Gives the provider name the test uses for its orders.
         */
        @Override
        protected String getCurrentProvider() { return "google"; }
        /**
         * Reports remote prices as loaded without any request; the test calls it to let the dirty
         * orders sync.
         */
        @Override
        public void updateNativeProductFromRemote() { updateProductFromRemoteStatus(true); }
    }

    @Test
    public void payHelperOrdersThroughThePayCenters() {
        initialized("/nonexistent");
        // The pay helper is looked up by its path as well as its interface.
        IPayHelper pay = ServiceFinderProxy.findService("helper/pay", IPayHelper.class);
        Products products = new Products();
        // One product keyed gem_1 with pay id p1, which the orders below refer to.
        products.updateNativeProductFromConfig(JSON.parseObject(
                "{\"gem_1\":{\"pay_id\":\"p1\",\"amount\":\"0.99\",\"currency\":\"USD\",\"productName\":\"Gem\"}}"));
        IPayService.Role role = new IPayService.Role();
        role.roleId = "r1";
        role.serverId = "s1";

        // Order ids from the pay helper start with "SO".
        String order = result(pay.createOrder("google", products.getProductInfoByPayId("p1"), role, null, "p1", products));
        assertTrue(order.startsWith("SO"));
        // A second order gives two dirty entries for the sync below.
        String second = result(pay.createOrder("google", products.getProductInfoByPayId("p1"), role, null, "p1", products));
        String receipt = "{\"order_id\":\"" + order + "\"}";
        // prices not yet from remote: the orders are kept as dirty until they arrive
        assertEquals(order, result(pay.checkConsumeTypeOrder("google", order, "p1", "sig", receipt, "", false,
                "sync/SyncGoogle", products)));
        assertEquals(second, result(pay.checkConsumeTypeOrder("google", second, "p1", "sig",
                "{\"order_id\":\"" + second + "\"}", "", false, "sync/SyncGoogle", products)));
        // Orders waiting for prices are kept as a string under price_dirty_datum, so containment
        // of the id is the check.
        assertTrue(PreferManager.get("price_dirty_datum", "").contains(order));
        products.updateNativeProductFromRemote();
        // each is synced, though the first one's answer comes while the sync goes on to the next
        waitFor(() -> !PreferManager.get("price_dirty_datum", "").contains(order)
                && !PreferManager.get("price_dirty_datum", "").contains(second));

        // With a receipt, the old pay center answers with the order id inside it, not the
        // fallback.
        assertEquals(order, result(pay.checkOldSDKOrder("s+g=", receipt, "fallback")));
        // the old pay center refuses an empty receipt: the caller's order id stands
        assertEquals("fallback", result(pay.checkOldSDKOrder("s+g=", "", "fallback")));
    }
}
