/*
 * Registers BackendLogService with the service framework as a singleton IBackendLogService and
 * declares that it needs one IGatewayInnerService. The single finding carries a factory. Given the
 * service instance, that factory returns an Action1, and the Action1 stores whichever gateway the
 * framework passes into the instance's gatewayInnerService field. The start hook calls the
 * service's onStart, and the load and unload hooks do nothing.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IBackendLogService;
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

public class Provider$com$dc$angry$inner$service$internal$BackendLogService implements IGenProvider {
  public ServiceProviderMetadata[] init() {
    var instanceProvider = new InstanceProvider(BackendLogService::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // IGatewayInnerService gatewayInnerService
    findings.add(ServiceFindingMetadata.create("",
        com.dc.angry.api.service.internal.IGatewayInnerService.class, "",
        obj -> gatewayInjector(obj)));
    return new ServiceProviderMetadata[] {
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = com.dc.angry.api.service.internal.IBackendLogService.class;
          extra = "";
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = findings;
          onLoadAction = (obj, cfgMgr) -> onLoad(obj, cfgMgr);
          onStartAction = obj -> onStart(obj);
          onUnloadAction = obj -> onUnload(obj);
        }

        private static void onStart(Object obj) {
          ((BackendLogService) obj).onStart();
        }

        private static void onUnload(Object obj) {
          // do nothing;
        }

        private static void onLoad(Object obj, IConfigManager cfgMgr) {
          // do nothing;
        }
      },
    };
  }

  /**
   * Casts both arguments, so the object must be a BackendLogService and the argument an
   * IGatewayInnerService.
   */
  private static void injectGatewayInnerService(Object obj,
      IGatewayInnerService gatewayInnerService) {
    ((BackendLogService) obj).gatewayInnerService = gatewayInnerService;
  }

  private static Action1 gatewayInjector(Object obj) {
    // Deferring the assignment until the action is called lets the framework resolve the gateway
    // later.
    return arg -> injectGatewayInnerService(obj, (IGatewayInnerService) arg);
  }
}
