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
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.utils.common.CachePathUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start, the dispatcher, the engine bridge and the inner module's local services. */
public class CoreTest extends EngineTestBase {

    @Test
    public void appStartsWithConfigModulesServices() {
        assertNotNull(ServiceFinderProxy.findService(ICrossService.class));
        assertNotNull(ServiceFinderProxy.findService(INotifyService.class));
        assertNotNull(ServiceFinderProxy.findService(IGatewayService.class));
    }

    @Test
    public void engineObservesNotifyThroughConsume() {
        long notify = findService("NotifyService", "");
        String id = JSON.parseObject(invoke(notify, "observe", callback(42))[0], String.class);
        invoke(notify, "notify", "\"hello\"", "\"sub\"", "{\"a\":1}");

        InvokeMessage message = nextMessage(42, 2000);
        assertEquals("call", message.funcName);
        assertEquals("\"hello\"", message.params[0]);
        assertEquals(1, JSON.parseObject(message.params[2]).getIntValue("a"));

        // once removed, the engine's callback hears nothing more
        invoke(notify, "observe", callback(43));
        invoke(notify, "remove", JSON.toJSONString(id));
        invoke(notify, "notify", "\"again\"", "\"\"", "{}");
        assertEquals("\"again\"", nextMessage(43, 2000).params[0]);
        passedOver.addAll(drainMessages());
        for (Object left : passedOver) {
            assertTrue(!(left instanceof InvokeMessage) || ((InvokeMessage) left).ref != 42);
        }
    }

    @Test
    public void backPressReachesTheEngineAsAppKeyEvent() {
        long notify = findService("NotifyService", "");
        invoke(notify, "observe", callback(44));
        activity.onBackPressed();
        assertEquals("\"app_key_event\"", nextMessage(44, 2000).params[0]);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void companyRootIsADirectoryOnExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = CachePathUtils.getCompanyRoot();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCANGRY").getPath() + File.separator, root);
        assertTrue(new File(root).isDirectory());
    }

    @Test
    public void unknownServiceGivesErrorJson() {
        String[] back = invoke(-1, "findService", "\"NoSuchService\"", "\"\"");
        assertEquals("", back[0]);
        JSONObject error = JSON.parseObject(back[1]);
        assertEquals(199999, error.getIntValue("sdkCode"));
        assertTrue(error.getString("stack").contains("NoSuchService"));
    }

    @Test
    public void eventServiceReachesItsListener() {
        List<String> heard = new ArrayList<>();
        ServiceFinderProxy.findService(IEventInnerService.class)
                .addEventListener((type, data) -> heard.add(type + ":" + data.getString("role")));
        long events = findService("EventService", "");
        assertEquals("", invoke(events, "sendEvent", "\"roleLogin\"", "{\"role\":\"r1\"}")[1]);
        assertEquals("[roleLogin:r1]", heard.toString());
    }

    @Test
    public void deviceServiceAnswers() {
        long device = findService("DeviceService", "");
        assertEquals("\"en\"", invoke(device, "getDeviceLanguage")[0]);
        assertEquals(JSON.toJSONString(Build.MODEL), invoke(device, "getDeviceType")[0]);

        invoke(device, "setEngineDeviceId", "\"engine-1\"");
        assertEquals("\"engine-1\"", invoke(device, "getEngineDeviceId")[0]);

        invoke(device, "copyClipboard", "\"copied text\"");
        assertEquals("\"copied text\"", invoke(device, "pasteClipboard")[0]);
    }

    @Test
    public void packageServiceLocalAnswers() {
        long pkg = findService("PackageService", "");
        assertEquals("\"local-app-key\"", invoke(pkg, "getAppKey")[0]);
        assertEquals("en", JSON.parseObject(invoke(pkg, "getRecommendedLanguage")[0], String.class));
        JSONArray providers = JSON.parseArray(invoke(pkg, "getLoginServiceProviders")[0]);
        assertNotNull(providers);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void recommendedLanguageFollowsTheDeviceWhenThePackageHasIt() {
        long pkg = findService("PackageService", "");
        assertEquals("\"zh-cn\"", invoke(pkg, "getRecommendedLanguage")[0]);
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void recommendedLanguageFallsBackToTheDefault() {
        long pkg = findService("PackageService", "");
        assertEquals("\"en\"", invoke(pkg, "getRecommendedLanguage")[0]);
    }
}
