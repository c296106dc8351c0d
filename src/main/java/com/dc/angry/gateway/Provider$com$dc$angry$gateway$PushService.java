/*
 * Builds the registration records for PushService: one each for IPushService and
 * IPushInnerService, both with empty path and extra, JUST creation, no-op lifecycle actions and
 * one injection. That injection looks up IGatewayInnerService under the empty extra and stores it
 * in PushService's field.
 */
package com.dc.angry.gateway;

import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers PushService as both IPushService and IPushInnerService. The two entries share one
 * InstanceProvider, so the engine's listener and the gateway's one-way frames meet in one object.
 */
public class Provider$com$dc$angry$gateway$PushService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // The constructor runs only on the first getSingleTon call, from whichever record is resolved
    // first. Each init call makes a new provider, so calling init twice would give two separate
    // instances.
    InstanceProvider<PushService> instanceProvider = new InstanceProvider<>(PushService::new);

    List<ServiceFindingMetadata> findings = new ArrayList<>();
    // The setter gets the PushService instance and returns the action that takes the found
    // service; the empty extra matches the field's @FindService default.
    findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class, "", target -> gatewayInnerInjector(target)));

    // Double-brace initialization: an anonymous subclass whose instance initializer assigns the
    // public fields.
    ServiceProviderMetadata metadata1 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IPushService.class;
      extra = "";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      // Both records hold this same list object, so a change to it shows in both.
      serviceFindings = findings;
      onLoadAction = (target, manager) -> loadService(target, manager);
      onStartAction = target -> startService(target);
      onUnloadAction = target -> unloadService(target);
    }};

    ServiceProviderMetadata metadata2 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IPushInnerService.class;
      extra = "";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager) -> loadService(target, manager);
      onStartAction = target -> startService(target);
      onUnloadAction = target -> unloadService(target);
    }};

    return new ServiceProviderMetadata[]{ metadata1, metadata2 };
  }

  /**
   * PushService reads no config and has nothing to start or stop.
   */
  private static void loadService(Object target, IConfigManager manager) {
  }

  private static void startService(Object target) {
  }

  private static void unloadService(Object target) {
  }

  /**
   * Writes the package-private field directly; the provider sits in the same package as
   * PushService.
   */
  private static void injectGatewayInnerService(Object target, IGatewayInnerService gatewayInnerService) {
    ((PushService) target).gatewayInnerService = gatewayInnerService;
  }

  private static Action1 gatewayInnerInjector(Object target) {
    // The action is raw, matching the setter's raw Action1; a found object that is not an
    // IGatewayInnerService throws ClassCastException when the action runs.
    return (it) -> injectGatewayInnerService(target, (IGatewayInnerService) it);
  }
}
