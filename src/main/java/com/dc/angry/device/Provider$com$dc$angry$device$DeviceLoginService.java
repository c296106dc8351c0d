/*
 * Gives the dispatcher what it needs to create and wire DeviceLoginService. A single provider
 * entry registers the class as ILoginService with extra "device", created at load time through a
 * shared getter. Each of the five annotated fields gets a finding entry that names the path,
 * interface and extra to look up. Each finding also has a factory that, given the target instance,
 * returns an action which casts the found value and stores it into that field. The dispatcher
 * calls init, then uses serviceGetter, the findings and the load, start and unload hooks, all
 * three of which do nothing here.
 */
package com.dc.angry.device;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$device$DeviceLoginService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // The dispatcher calls the getter both to keep the instance it injects into and to
        // register it, so both calls need to hand back the same object for the registered service
        // to receive its fields.
        InstanceProvider<DeviceLoginService> instanceProvider = new InstanceProvider<>(DeviceLoginService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IDeviceService.class, "", Provider$com$dc$angry$device$DeviceLoginService::injectDeviceService));
        // Only the login helper is looked up under the "helper/login" path. The others use the
        // root path "", and the dispatcher finds the group for a path before resolving the
        // interface in that group's holder.
        findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", Provider$com$dc$angry$device$DeviceLoginService::injectLoginHelper));
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", Provider$com$dc$angry$device$DeviceLoginService::injectGatewayInnerService));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", Provider$com$dc$angry$device$DeviceLoginService::injectPackageService));
        findings.add(ServiceFindingMetadata.create("", INotifyService.class, "", Provider$com$dc$angry$device$DeviceLoginService::injectNotifyService));

        // An anonymous subclass with an instance initializer fills the metadata's fields, and the
        // returned array holds just this one entry.
        return new ServiceProviderMetadata[] {new ServiceProviderMetadata() {{
            path = "";
            serviceType = ILoginService.class;
            extra = "device";
            serviceGetter = instanceProvider::getSingleTon;
            // JUST makes the dispatcher create and register the instance while it walks the group
            // tree in onLoad.
            initialType = InitialType.JUST;
            serviceFindings = findings;
            onLoadAction = Provider$com$dc$angry$device$DeviceLoginService::load;
            onStartAction = Provider$com$dc$angry$device$DeviceLoginService::start;
            onUnloadAction = Provider$com$dc$angry$device$DeviceLoginService::unload;
        }}};
    }

    /**
     * Each factory captures the target and returns an action for the dispatcher to call once the
     * dependency is found. The casts of the target and of the value throw ClassCastException if
     * either is of another type.
     */
    private static Action1 injectDeviceService(Object target) {
        return value -> setDeviceService(target, (IDeviceService) value);
    }

    private static void setDeviceService(Object target, IDeviceService value) {
        ((DeviceLoginService) target).deviceService = value;
    }

    private static Action1 injectLoginHelper(Object target) {
        return value -> setLoginHelper(target, (ILoginHelper) value);
    }

    private static void setLoginHelper(Object target, ILoginHelper value) {
        ((DeviceLoginService) target).loginHelper = value;
    }

    private static Action1 injectGatewayInnerService(Object target) {
        return value -> setGatewayInnerService(target, (IGatewayInnerService) value);
    }

    private static void setGatewayInnerService(Object target, IGatewayInnerService value) {
        ((DeviceLoginService) target).gatewayInnerService = value;
    }

    private static Action1 injectPackageService(Object target) {
        return value -> setPackageService(target, (IPackageService) value);
    }

    private static void setPackageService(Object target, IPackageService value) {
        ((DeviceLoginService) target).packageService = value;
    }

    private static Action1 injectNotifyService(Object target) {
        return value -> setNotifyService(target, (INotifyService) value);
    }

    private static void setNotifyService(Object target, INotifyService value) {
        ((DeviceLoginService) target).notifyService = value;
    }

    /**
     * Receives the instance and the global config manager after injection has been requested for
     * it. Nothing is done with them here.
     */
    private static void load(Object target, IConfigManager configManager) {
    }

    private static void start(Object target) {
    }

    private static void unload(Object target) {
    }
}
