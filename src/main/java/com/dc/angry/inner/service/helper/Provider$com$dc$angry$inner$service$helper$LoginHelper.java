/*
 * Registers LoginHelper as the ILoginHelper service under the path helper/login. The helper takes
 * seven dependencies, from user and device services to gateway, account, package and push
 * services. Each one reaches its own field through a binder factory paired with the interface in a
 * finding. Only the load hook does work: it hands the helper its account configuration. The start
 * and unload hooks are empty.
 */
package com.dc.angry.inner.service.helper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPushService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$LoginHelper
    implements IGenProvider {

  private static void handleStart(Object inst) {
  }

  private static void handleUnload(Object inst) {
  }

  /**
   * Reads the account_system entry from the config manager as a fastjson JSONObject and passes it
   * straight to the helper's onLoad. This is the only lifecycle hook in this record with a body.
   */
  private static void handleLoad(Object inst, IConfigManager configManager) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).onLoad(configManager.read("account_system", JSONObject.class));
  }

  private static void bindUserService(Object inst, IUserService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).userService = obj;
  }

  /**
   * Returns a closure over inst rather than setting the field at once, because the IUserService
   * arrives only when the framework invokes the callback.
   */
  private static Action1 userServiceBinder(Object inst) {
    return ((Action1<IUserService>) (o) -> bindUserService(inst, o));
  }

  private static void bindDeviceService(Object inst, IDeviceService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).deviceService = obj;
  }

  private static Action1 deviceServiceBinder(Object inst) {
    return ((Action1<IDeviceService>) (o) -> bindDeviceService(inst, o));
  }

  private static void bindGatewayService(Object inst, IGatewayService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).gatewayService = obj;
  }

  private static Action1 gatewayServiceBinder(Object inst) {
    return ((Action1<IGatewayService>) (o) -> bindGatewayService(inst, o));
  }

  private static void bindGatewayInnerService(Object inst, IGatewayInnerService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).gatewayInnerService = obj;
  }

  /**
   * IGatewayInnerService gets its own binder and field, gatewayInnerService, kept separate from
   * the IGatewayService stored in gatewayService.
   */
  private static Action1 gatewayInnerServiceBinder(Object inst) {
    return ((Action1<IGatewayInnerService>) (o) -> bindGatewayInnerService(inst, o));
  }

  private static void bindAccountService(Object inst, IAccountService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).accountService = obj;
  }

  private static Action1 accountServiceBinder(Object inst) {
    return ((Action1<IAccountService>) (o) -> bindAccountService(inst, o));
  }

  private static void bindPackageInnerService(Object inst, IPackageInnerService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).packageInnerService = obj;
  }

  private static Action1 packageInnerServiceBinder(Object inst) {
    return ((Action1<IPackageInnerService>) (o) -> bindPackageInnerService(inst, o));
  }

  private static void bindPushService(Object inst, IPushService obj) {
    ((com.dc.angry.inner.service.helper.LoginHelper) inst).pushService = obj;
  }

  private static Action1 pushServiceBinder(Object inst) {
    return ((Action1<IPushService>) (o) -> bindPushService(inst, o));
  }

  @Override
  public ServiceProviderMetadata[] init() {
    // Each call of init makes a new provider and a new findings list. The getter below reads from
    // this provider.
    InstanceProvider instanceProvider = new InstanceProvider<>(LoginHelper::new);
    // Holds seven findings, one per dependency field. Each pairs a service interface with a
    // factory that turns the helper instance into a setter callback.
    List findings = new ArrayList<>();
    findings.add(
        ServiceFindingMetadata.create("", IUserService.class, "", o -> userServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IDeviceService.class, "", o -> deviceServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IGatewayService.class, "", o -> gatewayServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IGatewayInnerService.class, "",
            o -> gatewayInnerServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IAccountService.class, "", o -> accountServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IPackageInnerService.class, "",
            o -> packageInnerServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IPushService.class, "", o -> pushServiceBinder(o)));

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = ILoginHelper.class;
            // The same string appears as the first argument of MigrateDataHelper's provider when
            // it looks up ILoginHelper.
            this.path = "helper/login";
            this.extra = "";
            this.serviceGetter = instanceProvider::getSingleTon;
            this.onLoadAction = (t, u) -> handleLoad(t, u);
            this.onStartAction = o -> handleStart(o);
            this.onUnloadAction = o -> handleUnload(o);
            this.serviceFindings = findings;
            this.initialType = InitialType.JUST;
          }
        },
    };
  }
}
