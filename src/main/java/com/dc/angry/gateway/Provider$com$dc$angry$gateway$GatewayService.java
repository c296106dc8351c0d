/*
 * Describes GatewayService to a service registry as both IGatewayService and IGatewayInnerService.
 * init builds one instance provider and a shared list of four findings whose injectors fill the
 * @FindService fields of GatewayService. It returns two metadata entries that differ only in
 * serviceType. The load callback reads the "plugin_gateway" config and passes it to onLoad, and
 * the start callback calls onStart.
 */
package com.dc.angry.gateway;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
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

public class Provider$com$dc$angry$gateway$GatewayService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Both entries use this provider's getSingleTon as their getter, so both service types resolve
    // through the same provider object.
    InstanceProvider<GatewayService> instanceProvider = new InstanceProvider<>(GatewayService::new);

    // The list is shared by both entries, and each finding's function returns an Action1 bound to
    // the target.
    List<ServiceFindingMetadata> findings = new ArrayList<>();
    findings.add(ServiceFindingMetadata.create("", IPushInnerService.class, "", target-> pushInnerInjector(target)));
    findings.add(ServiceFindingMetadata.create("", IPackageService.class, "", target-> packageServiceInjector(target)));
    findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", target-> packageInnerInjector(target)));
    findings.add(ServiceFindingMetadata.create("", INotifyService.class, "", target-> notifyServiceInjector(target)));

    // Double-brace initialisation sets the inherited fields; metadata2 differs only in
    // serviceType.
    ServiceProviderMetadata metadata1 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IGatewayService.class;
      extra = "";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    ServiceProviderMetadata metadata2 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IGatewayInnerService.class;
      extra = "";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    return new ServiceProviderMetadata[]{ metadata1, metadata2 };
  }

  private static void loadConfig(Object target, IConfigManager manager) {
    ((GatewayService) target).onLoad(manager.read("plugin_gateway", JSONObject.class));
  }

  private static void startService(Object target) {
    ((GatewayService) target).onStart();
  }

  private static void unloadService(Object target) {
  }
  private static void injectPushInnerService(Object target, IPushInnerService pushInnerService) {
    ((GatewayService) target).pushInnerService = pushInnerService;
  }

  /**
   * The cast on the found object throws ClassCastException if the registry supplies another type;
   * the other three injectors behave the same way.
   */
  private static Action1 pushInnerInjector(Object target) {
    return (it) -> injectPushInnerService(target, (IPushInnerService) it);
  }

  private static void injectPackageService(Object target, IPackageService packageService) {
    ((GatewayService) target).packageService = packageService;
  }

  private static Action1 packageServiceInjector(Object target) {
    return (it) -> injectPackageService(target, (IPackageService) it);
  }

  private static void injectPackageInnerService(Object target, IPackageInnerService packageInnerService) {
    ((GatewayService) target).packageInnerService = packageInnerService;
  }

  private static Action1 packageInnerInjector(Object target) {
    return (it) -> injectPackageInnerService(target, (IPackageInnerService) it);
  }

  private static Action1 notifyServiceInjector(Object target) {
    return (it) -> injectNotifyService(target, (INotifyService) it);
  }

  private static void injectNotifyService(Object target, INotifyService notifyService) {
    ((GatewayService) target).notifyService = notifyService;
  }
}
