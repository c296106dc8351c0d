/*
 * Registers PayHelper as the IPayHelper service under the path helper/pay. Four dependencies are
 * injected through binder closures into the helper's fields: gateway, device and account services
 * plus the error-message helper. The start hook calls the helper's onStart, while the load and
 * unload hooks are empty.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IPayHelper;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$PayHelper
    implements IGenProvider {

  /**
   * Casts before calling onStart, so the start hook works only with PayHelper instances and throws
   * ClassCastException for anything else.
   */
  private static void handleStart(Object inst) {
    ((com.dc.angry.inner.service.helper.PayHelper) inst).onStart();
  }

  private static void handleUnload(Object inst) {
  }

  private static void handleLoad(Object inst, IConfigManager configManager) {
  }

  private static void bindGatewayService(Object inst, IGatewayService obj) {
    ((com.dc.angry.inner.service.helper.PayHelper) inst).gatewayService = obj;
  }

  /**
   * Defers the write to gatewayService: the returned callback captures inst and runs only when the
   * framework supplies an IGatewayService.
   */
  private static Action1 gatewayServiceBinder(Object inst) {
    return ((Action1<IGatewayService>) (o) -> bindGatewayService(inst, o));
  }

  private static void bindDeviceService(Object inst, IDeviceService obj) {
    ((com.dc.angry.inner.service.helper.PayHelper) inst).deviceService = obj;
  }

  private static Action1 deviceServiceBinder(Object inst) {
    return ((Action1<IDeviceService>) (o) -> bindDeviceService(inst, o));
  }

  private static void bindErrorMsgHelper(Object inst, IErrorMsgHelper obj) {
    ((com.dc.angry.inner.service.helper.PayHelper) inst).errorMsgHelper = obj;
  }

  private static Action1 errorMsgHelperBinder(Object inst) {
    return ((Action1<IErrorMsgHelper>) (o) -> bindErrorMsgHelper(inst, o));
  }

  private static void bindAccountService(Object inst, IAccountService obj) {
    ((com.dc.angry.inner.service.helper.PayHelper) inst).accountService = obj;
  }

  private static Action1 accountServiceBinder(Object inst) {
    return ((Action1<IAccountService>) (o) -> bindAccountService(inst, o));
  }

  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<>(PayHelper::new);
    // Holds four findings, one per injected field. The list is stored unchanged as serviceFindings
    // on the record below.
    List findings = new ArrayList<>();
    findings.add(
        ServiceFindingMetadata.create("", IGatewayService.class, "", o -> gatewayServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IDeviceService.class, "", o -> deviceServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", o -> errorMsgHelperBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IAccountService.class, "", o -> accountServiceBinder(o)));

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = IPayHelper.class;
            // Path string for this record, set in the same slot where the LoginHelper provider
            // uses helper/login.
            this.path = "helper/pay";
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
