/*
 * Registers DcMonitorService as the IMonitorService provider tagged "dianchu" and wires it into
 * the service framework. init returns one metadata entry. Its getter goes through getSingleTon,
 * and its findings inject four dependent services through binders. Its load and start hooks cast
 * the framework's Object back to the service before calling onLoad and onStart. Each binder
 * returns an Action1 that, when given the found service, writes it into the matching
 * package-private field of the host.
 */
package com.dc.angry.dc;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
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

public class Provider$com$dc$angry$dc$DcMonitorService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The lambda only builds the service; instances are handed out through getSingleTon below.
        final InstanceProvider instanceProvider = new InstanceProvider(() -> new com.dc.angry.dc.DcMonitorService());
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // There is one finding per @FindService field. Each binder assigns the found service to
        // its field, so the field stays null until the framework calls the binder.
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", o -> androidServiceBinder(o)));
        findings.add(ServiceFindingMetadata.create("", IGatewayService.class, "", o -> gatewayServiceBinder(o)));
        findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", o -> gatewayInnerServiceBinder(o)));
        findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", o -> packageServiceBinder(o)));
        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IMonitorService.class;
                    extra = "dianchu";
                    serviceGetter = instanceProvider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = (o, mgr) -> loadConfig(o, mgr);
                    onStartAction = o -> onStart(o);
                    onUnloadAction = o -> onUnload(o);
                }}
        };
    }

    private static void loadConfig(Object o, IConfigManager mgr) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.onLoad(mgr.read("plugin_monitor_dc", JSONObject.class));
    }

    private static void onUnload(Object o) {
    }

    private static void setAndroidService(Object o, IAndroidService f) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.mAndroidService = f;
    }

    private static void onStart(Object o) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.onStart();
    }

    /**
     * The binder captures the host object, so the Action1 can be invoked later with only the found
     * service.
     */
    private static Action1<IAndroidService> androidServiceBinder(Object o) {
        return f -> setAndroidService(o, f);
    }

    private static void setGatewayService(Object o, IGatewayService f) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.gatewayService = f;
    }

    private static Action1<IGatewayService> gatewayServiceBinder(Object o) {
        return f -> setGatewayService(o, f);
    }

    private static void setGatewayInnerService(Object o, IGatewayInnerService f) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.gatewayInnerService = f;
    }

    private static Action1<IGatewayInnerService> gatewayInnerServiceBinder(Object o) {
        return f -> setGatewayInnerService(o, f);
    }

    private static void setPackageService(Object o, IPackageService f) {
        final com.dc.angry.dc.DcMonitorService host = (com.dc.angry.dc.DcMonitorService) o;
        host.packageService = f;
    }

    private static Action1<IPackageService> packageServiceBinder(Object o) {
        return f -> setPackageService(o, f);
    }
}
