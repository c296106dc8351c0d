/*
 * Registers DCEventManagerService with the service framework as the IDCEventManagerService
 * implementation. init returns one metadata entry whose getter hands out the instance held by an
 * InstanceProvider. Three finding entries carry injectors that write the found INotifyService and
 * the "dianchu" and "adjust" monitors into the instance's package-private fields. The start hook
 * calls onStart, while the load and unload hooks do nothing.
 */
package com.dc.angry.plugin_push_statistics;

import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IDCEventManagerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$plugin_push_statistics$DCEventManagerService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {

        // The instance is built lazily through the constructor reference and returned by
        // getSingleTon for every request for the service.
        InstanceProvider<DCEventManagerService> instanceProvider = new InstanceProvider<>(DCEventManagerService::new);

        List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
        // The third argument matches the field's @FindService extra tag: empty for the notify
        // service, "dianchu" and "adjust" for the two monitors.
        serviceFindingList.add(ServiceFindingMetadata.create("", INotifyService.class, "", target -> notifyServiceInjector(target)));
        serviceFindingList.add(ServiceFindingMetadata.create("", IMonitorService.class, "dianchu", target -> dianchuMonitorInjector(target)));
        serviceFindingList.add(ServiceFindingMetadata.create("", IMonitorService.class, "adjust", target -> adjustMonitorInjector(target)));

        return new ServiceProviderMetadata[]{
            new ServiceProviderMetadata() {{
                path = "";
                serviceType = IDCEventManagerService.class;
                extra = "";
                serviceGetter = instanceProvider::getSingleTon;
                initialType = InitialType.JUST;

                serviceFindings = serviceFindingList;

                onLoadAction = (target, configMgr) -> handleLoad(target, configMgr);
                // onStart only registers the listener if notifyService has already been injected,
                // so the framework must run the findings before this hook.
                onStartAction = (instance) -> startDCEventService(instance);
                onUnloadAction = (target) -> handleUnload(target);
            }}
        };
    }

    /**
     * instance must be a DCEventManagerService, otherwise the cast throws ClassCastException.
     */
    private static void startDCEventService(Object instance) {
        ((DCEventManagerService) instance).onStart();
    }

    private static void handleLoad(Object instance, IConfigManager configMgr) {
        //do nothing
    }

    private static void handleUnload(Object instance) {
        //do nothing
    }

    private static void injectNotifyService(Object target, INotifyService service) {
        ((DCEventManagerService) target).notifyService = service;
    }

    /**
     * Captures the target so the framework can deliver the found service later. The same pattern
     * serves all three fields.
     */
    private static Action1<INotifyService> notifyServiceInjector(Object target) {
        return service -> injectNotifyService(target, service);
    }

    private static Action1<IMonitorService> dianchuMonitorInjector(Object target) {
        return service -> injectDianchuMonitor(target, service);
    }

    private static void injectDianchuMonitor(Object target, IMonitorService service) {
        ((DCEventManagerService) target).dianchuMonitor = service;
    }

    private static Action1<IMonitorService> adjustMonitorInjector(Object target) {
        return service -> injectAdjustMonitor(target, service);
    }

    private static void injectAdjustMonitor(Object target, IMonitorService service) {
        ((DCEventManagerService) target).adjustMonitor = service;
    }
}
