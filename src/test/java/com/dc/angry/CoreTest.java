/*
 * Checks the app start, the service dispatcher, the engine bridge and the inner module's local
 * services. Tests either take services straight from ServiceFinderProxy or go through findService
 * and invoke with JSON-encoded parameters, reading engine callbacks as InvokeMessage values with
 * nextMessage. The dispatcher test reaches private members by reflection, and the last test
 * completes the older task chains by hand through the awaiters they subscribe.
 */
package com.dc.angry;

import android.os.Build;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.bean.InvokeMessage;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.ICrossService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.base.task.older.IAwaitOld;
import com.dc.angry.base.task.older.ITaskOld;
import com.dc.angry.base.task.older.TaskerOld;
import com.dc.angry.cross.processor.api.IType;
import com.dc.angry.dispatcher.service.ServiceHolder;
import com.dc.angry.utils.common.CachePathUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The start, the dispatcher, the engine bridge and the inner module's local services. */
public class CoreTest extends EngineTestBase {

    @Test
    public void appStartsWithConfigModulesServices() {
        // These services come from modules the configuration lists, so their presence shows the
        // start loaded them.
        assertNotNull(ServiceFinderProxy.findService(ICrossService.class));
        assertNotNull(ServiceFinderProxy.findService(INotifyService.class));
        assertNotNull(ServiceFinderProxy.findService(IGatewayService.class));
    }

    @Test
    public void engineObservesNotifyThroughConsume() {
        long notify = findService("NotifyService", "");
        // observe returns a JSON-encoded id, the handle that remove takes later.
        String id = JSON.parseObject(invoke(notify, "observe", callback(42))[0], String.class);
        invoke(notify, "notify", "\"hello\"", "\"sub\"", "{\"a\":1}");

        // The engine callback gets a "call" message whose params follow notify's order: tag,
        // sub-tag, then the extra JSON.
        InvokeMessage message = nextMessage(42, 2000);
        assertEquals("call", message.funcName);
        assertEquals("\"hello\"", message.params[0]);
        assertEquals(1, JSON.parseObject(message.params[2]).getIntValue("a"));

        // once removed, the engine's callback hears nothing more
        invoke(notify, "observe", callback(43));
        invoke(notify, "remove", JSON.toJSONString(id));
        invoke(notify, "notify", "\"again\"", "\"\"", "{}");
        assertEquals("\"again\"", nextMessage(43, 2000).params[0]);
        // Messages skipped while waiting, plus any still queued, must include none for callback 42
        // after its removal.
        passedOver.addAll(drainMessages());
        for (Object left : passedOver) {
            assertTrue(!(left instanceof InvokeMessage) || ((InvokeMessage) left).ref != 42);
        }
    }

    @Test
    public void backPressReachesTheEngineAsAppKeyEvent() {
        long notify = findService("NotifyService", "");
        invoke(notify, "observe", callback(44));
        // The back press goes to the observer as an app_key_event and the activity does not
        // finish.
        activity.onBackPressed();
        assertEquals("\"app_key_event\"", nextMessage(44, 2000).params[0]);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void companyRootIsADirectoryOnExternalStorage() {
        // Robolectric must report external storage as mounted for the root to be placed there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = CachePathUtils.getCompanyRoot();
        // The root ends with a separator, and getCompanyRoot has created the directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCANGRY").getPath() + File.separator, root);
        assertTrue(new File(root).isDirectory());
    }

    @Test
    public void unknownServiceGivesErrorJson() {
        // Ref -1 makes the top-level findService call; the second answer is the error slot, empty
        // on success as in eventServiceReachesItsListener.
        String[] back = invoke(-1, "findService", "\"NoSuchService\"", "\"\"");
        assertEquals("", back[0]);
        JSONObject error = JSON.parseObject(back[1]);
        assertEquals(199999, error.getIntValue("sdkCode"));
        assertTrue(error.getString("stack").contains("NoSuchService"));
    }

    @Test
    public void eventServiceReachesItsListener() {
        List<String> heard = new ArrayList<>();
        // The listener is registered on the internal service, while the event is sent through the
        // bridge, whose data arrives as a JSON object.
        ServiceFinderProxy.findService(IEventInnerService.class)
                .addEventListener((type, data) -> heard.add(type + ":" + data.getString("role")));
        long events = findService("EventService", "");
        assertEquals("", invoke(events, "sendEvent", "\"roleLogin\"", "{\"role\":\"r1\"}")[1]);
        assertEquals("[roleLogin:r1]", heard.toString());
    }

    @Test
    public void deviceServiceAnswers() {
        long device = findService("DeviceService", "");
        // Robolectric's default locale is English, so the language is "en".
        assertEquals("\"en\"", invoke(device, "getDeviceLanguage")[0]);
        assertEquals(JSON.toJSONString(Build.MODEL), invoke(device, "getDeviceType")[0]);

        // The engine id round-trips as stored; the clipboard below does the same through copy and
        // paste.
        invoke(device, "setEngineDeviceId", "\"engine-1\"");
        assertEquals("\"engine-1\"", invoke(device, "getEngineDeviceId")[0]);

        invoke(device, "copyClipboard", "\"copied text\"");
        assertEquals("\"copied text\"", invoke(device, "pasteClipboard")[0]);
    }

    @Test
    public void packageServiceLocalAnswers() {
        long pkg = findService("PackageService", "");
        assertEquals("\"local-app-key\"", invoke(pkg, "getAppKey")[0]);
        // Parsed as a JSON string rather than compared raw, unlike the other answers.
        assertEquals("en", JSON.parseObject(invoke(pkg, "getRecommendedLanguage")[0], String.class));
        JSONArray providers = JSON.parseArray(invoke(pkg, "getLoginServiceProviders")[0]);
        assertNotNull(providers);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void recommendedLanguageFollowsTheDeviceWhenThePackageHasIt() {
        long pkg = findService("PackageService", "");
        // The device locale zh-CN comes back lowercase and hyphenated.
        assertEquals("\"zh-cn\"", invoke(pkg, "getRecommendedLanguage")[0]);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void recommendedLanguageFallsBackToTheDefault() {
        long pkg = findService("PackageService", "");
        // A device language the package lacks falls back to "en".
        assertEquals("\"en\"", invoke(pkg, "getRecommendedLanguage")[0]);
    }

    @Test
    public void dispatcherAnswersTypeLookupsLateLazyRequestsAndOddProviders() throws Exception {
        IDispatcherService dispatcher = ServiceFinderProxy.getServiceDispatcher();
        assertTrue(dispatcher.getServiceMgr().find((Type) INotifyService.class, "") instanceof INotifyService);
        List<Object> lazy = new ArrayList<>();
        // The lazy task settles at once after start; both success and error go into the list, so
        // an error would also fail the equality.
        Tasker.from(dispatcher.getServiceMgrByLazy()).await(lazy::add, lazy::add);
        assertEquals(Collections.singletonList(dispatcher.getServiceMgr()), lazy);

        // A dispatcher with no root group starts; a provider that is not JUST has no onLoad.
        Constructor<?> make = dispatcher.getClass().getDeclaredConstructor();
        make.setAccessible(true);
        Object bare = make.newInstance();
        Method onStart = bare.getClass().getDeclaredMethod("onStart");
        onStart.setAccessible(true);
        onStart.invoke(bare);
        Method load = bare.getClass().getDeclaredMethod("loadServiceProviderSingle",
                ServiceProviderMetadata.class, IServiceHolder.class);
        load.setAccessible(true);
        ServiceProviderMetadata metadata = new ServiceProviderMetadata();
        metadata.serviceFindings = new ArrayList<>();
        // Fails the test if onLoad runs; with no service findings, loading returns null without
        // calling it.
        metadata.onLoadAction = (service, config) -> fail("onLoad without a service");
        assertNull(load.invoke(bare, metadata, new ServiceHolder()));
    }

    @Test
    public void engineBridgeTakesNullCallbacksAndRawGenericReceivers() throws Exception {
        long device = findService("DeviceService", "");
        invoke(device, "setMemoryWarningMonitor", callback(46));
        // Replacing the registered callback with null yields an empty error slot.
        assertEquals("", invoke(device, "setMemoryWarningMonitor", "null")[1]);

        // List.get returns the type variable E; resolving it against raw List gives Object.
        Type element = List.class.getMethod("get", int.class).getGenericReturnType();
        assertEquals(Object.class, IType.from(element, IType.from(List.class)).getRawType());
    }

    @Test
    public void olderChainsTakeRetriedAndRepeatedResultsThatComeLater() {
        // Each subscription adds its awaiter to runs, so the test completes runs 0 to 3 by hand in
        // order.
        List<IAwaitOld<String>> runs = new ArrayList<>();
        List<String> got = new ArrayList<>();
        // The retry task succeeds, so an error resubscribes: run 0 fails, run 1 delivers
        // "retried".
        TaskerOld.Create((ITaskOld<String>) runs::add).retryWhen(e -> TaskerOld.Success(null))
                .await(got::add, e -> got.add("error"));
        runs.get(0).onError(new Exception("first"));
        runs.get(1).onSuccess("retried");

        TaskerOld.Create((ITaskOld<String>) runs::add)
                .repeatWhen(v -> "again".equals(v) ? TaskerOld.<Void>Success(null) : TaskerOld.<Void>Error(new Exception(v)))
                .await(got::add, e -> got.add(e.getMessage()));
        runs.get(2).onSuccess("again");
        runs.get(3).onSuccess("stop");
        // Only the retried value and "stop" arrive; the failed first run and "again" add nothing.
        assertEquals("[retried, stop]", got.toString());
    }
}
