/*
 * Registers one AppsFlyerMonitorService under two service types, IMonitorService and
 * IPluginUniqueService, both with extra "appsflyer". Both metadata entries share one
 * InstanceProvider and one findings list, so each resolves its instance through the same
 * provider's getSingleTon. The entries differ only in serviceType. On load, the target is cast to
 * AppsFlyerMonitorService and onLoad receives the "appsflyer_config" entry read as a JSONObject.
 * On start it calls onStart, and unload does nothing. The single finding asks for an
 * IAndroidService and writes the found service into the target's mAndroidService field.
 */
package com.dc.angry.appsflyer;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$appsflyer$AppsFlyerMonitorService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // Created once and captured by both entries below, so both service types draw from the
        // same provider.
        InstanceProvider provider =
                new InstanceProvider<>(AppsFlyerMonitorService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Empty path and extra strings. The callback receives the target and returns an action
        // that stores the found IAndroidService on it.
        findings.add(ServiceFindingMetadata.create("",
                IAndroidService.class,
                "",
                target -> createAndroidServiceAction(target)));

        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IMonitorService.class;
                extra = "appsflyer";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                // The cast inside loadConfig means any target that is not an
                // AppsFlyerMonitorService fails with ClassCastException.
                onLoadAction = (target, manager) -> loadConfig(target, manager);
                onStartAction = target -> startService(target);
                onUnloadAction = target -> unloadService(target);
            }

            private static void loadConfig(Object target, IConfigManager manager) {
                ((AppsFlyerMonitorService) target).onLoad(manager.read("appsflyer_config", JSONObject.class));
            }

            private static void startService(Object target) {
                ((AppsFlyerMonitorService) target).onStart();
            }

            // Intentionally a no-op, so unloading leaves the service's state untouched.
            private static void unloadService(Object target) {
            }
        }, new ServiceProviderMetadata() {
            {
                path = "";
                serviceType = IPluginUniqueService.class;
                extra = "appsflyer";
                serviceGetter = provider::getSingleTon;
                initialType = InitialType.JUST;
                serviceFindings = findings;
                onLoadAction = (target, manager) -> loadConfig(target, manager);
                onStartAction = target -> startService(target);
                onUnloadAction = target -> unloadService(target);
            }

            private static void loadConfig(Object target, IConfigManager manager) {
                ((AppsFlyerMonitorService) target).onLoad(manager.read("appsflyer_config", JSONObject.class));
            }

            private static void startService(Object target) {
                ((AppsFlyerMonitorService) target).onStart();
            }

            private static void unloadService(Object target) {
            }
        }};
    }

    /**
     * Captures the target now and defers the injection until the framework supplies the found
     * service.
     */
    private static Action1<IAndroidService> createAndroidServiceAction(Object target) {
        return service -> injectAndroidService(target, service);
    }

    private static void injectAndroidService(Object target, IAndroidService mAndroidService) {
        ((AppsFlyerMonitorService) target).mAndroidService = mAndroidService;
    }
}
