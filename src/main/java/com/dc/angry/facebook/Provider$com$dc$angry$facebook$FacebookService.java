/*
 * Describes a Facebook-backed service to a service registry so that one FacebookService can be
 * reached as five service types. The init method builds a single instance provider and a shared
 * list of four dependency findings, then returns one metadata entry per service type, all pointing
 * at the same getter, findings and callbacks. Each finding hands the registry an injector that
 * casts the found service and stores it in a FacebookService field. The load callback reads the
 * "facebook_config" entry and passes it to onLoad, and the start callback calls onStart.
 */
package com.dc.angry.facebook;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.external.IShareService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$facebook$FacebookService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Every entry below uses this one provider's getSingleTon as its getter, so all five service
    // types resolve through the same provider object.
    InstanceProvider<FacebookService> instanceProvider = new InstanceProvider<>(FacebookService::new);

    // One list instance is shared by all five entries, so a change to it affects every entry.
    List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Each finding pairs a path, a service type and an extra value with a function that, given the
    // FacebookService target, returns the Action1 that stores the found service on it.
    findings.add(ServiceFindingMetadata.create("", IPackageInnerService.class, "", target->  packageInnerInjector(target)));
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", target->  androidServiceInjector(target)));
    // This is the only finding with a non-empty path.
    findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", target-> loginHelperInjector(target)));
    findings.add(ServiceFindingMetadata.create("", INotifyService.class, "", target-> notifyServiceInjector(target)));

    // Double-brace initialisation: an anonymous subclass whose instance initialiser assigns the
    // inherited metadata fields.
    ServiceProviderMetadata metadata1 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = ISocialService.class;
      extra = "facebook";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    // Identical to metadata1 except for serviceType; the same holds for metadata3 to metadata5.
    ServiceProviderMetadata metadata2 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IShareService.class;
      extra = "facebook";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    ServiceProviderMetadata metadata3 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = ILoginService.class;
      extra = "facebook";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    ServiceProviderMetadata metadata4 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IMonitorService.class;
      extra = "facebook";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    ServiceProviderMetadata metadata5 = new ServiceProviderMetadata() {{
      path = "";
      serviceType = IPluginUniqueService.class;
      extra = "facebook";
      serviceGetter = instanceProvider::getSingleTon;
      initialType = InitialType.JUST;
      serviceFindings = findings;
      onLoadAction = (target, manager)->loadConfig(target, manager);
      onStartAction = target->startService(target);
      onUnloadAction = target->unloadService(target);
    }};

    return new ServiceProviderMetadata[]{ metadata1, metadata2, metadata3, metadata4, metadata5 };
  }

  /**
   * The cast assumes the target is a FacebookService and throws ClassCastException for anything
   * else. The config comes from the "facebook_config" key, read as a JSONObject.
   */
  private static void loadConfig(Object target, IConfigManager manager) {
    ((FacebookService) target).onLoad(manager.read("facebook_config", JSONObject.class));
  }

  private static void startService(Object target) {
    ((FacebookService) target).onStart();
  }

  private static void unloadService(Object target) {
  }
  private static void injectPackageInnerService(Object target, IPackageInnerService packageInnerService) {
    ((FacebookService) target).packageInnerService = packageInnerService;
  }

  /**
   * The returned Action1 keeps the target, and its later cast of the found object throws
   * ClassCastException if the registry supplies an object of another type.
   */
  private static Action1 packageInnerInjector(Object target) {
    return (it) -> injectPackageInnerService(target, (IPackageInnerService) it);
  }

  private static void injectAndroidService(Object target, IAndroidService androidService) {
    ((FacebookService) target).androidService = androidService;
  }

  private static Action1 androidServiceInjector(Object target) {
    return (it) -> injectAndroidService(target, (IAndroidService) it);
  }

  private static void injectLoginHelper(Object target, ILoginHelper loginHelper) {
    ((FacebookService) target).loginHelper = loginHelper;
  }

  private static Action1 loginHelperInjector(Object target) {
    return (it) -> injectLoginHelper(target, (ILoginHelper) it);
  }

  private static Action1 notifyServiceInjector(Object target) {
    return (it) -> injectNotifyService(target, (INotifyService) it);
  }

  private static void injectNotifyService(Object target, INotifyService notifyService) {
    ((FacebookService) target).notifyService = notifyService;
  }
}
