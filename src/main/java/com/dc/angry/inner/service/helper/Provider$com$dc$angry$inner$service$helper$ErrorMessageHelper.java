/*
 * Registers ErrorMessageHelper with the service framework as the IErrorMsgHelper service. init
 * builds one metadata record for it. The record's getter draws instances from a single
 * InstanceProvider, and its start hook calls the helper's onStart. Its one dependency finding
 * injects an IPackageInnerService into the helper's packageService field through a binder closure.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper
    implements IGenProvider {

  /**
   * Casts to ErrorMessageHelper before calling onStart, so a start call with any other object
   * throws ClassCastException.
   */
  private static void handleStart(Object inst) {
    ((com.dc.angry.inner.service.helper.ErrorMessageHelper) inst).onStart();
  }

  private static void handleUnload(Object inst) {
  }

  private static void handleLoad(Object inst, IConfigManager configManager) {
  }

  private static void bindPackageInnerService(Object inst, IPackageInnerService obj) {
    ((com.dc.angry.inner.service.helper.ErrorMessageHelper) inst).packageService = obj;
  }

  /**
   * Returns a callback that captures inst. When the framework later calls it with the resolved
   * IPackageInnerService, bindPackageInnerService stores that service on this same instance.
   */
  private static Action1 packageInnerServiceBinder(Object inst) {
    return ((Action1<IPackageInnerService>) (o) -> bindPackageInnerService(inst, o));
  }

  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<>(ErrorMessageHelper::new);
    List findings = new ArrayList<>();
    findings.add(
        ServiceFindingMetadata.create("", IPackageInnerService.class, "",
            o -> packageInnerServiceBinder(o)));

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = IErrorMsgHelper.class;
            this.path = "";
            this.extra = "";
            // Method reference to the provider created above, so every call of this getter goes
            // through that one InstanceProvider and its ErrorMessageHelper::new factory.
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
