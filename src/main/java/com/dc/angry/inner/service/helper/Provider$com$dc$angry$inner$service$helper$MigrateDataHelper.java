/*
 * Registers MigrateDataHelper as the IMigrateDataHelper service. All three lifecycle hooks are
 * empty, so the provider's only work on the helper is filling six fields through binder closures.
 * Three of those dependencies are monitor, Android and device services. The other three are the
 * login, error-message and event-DAO helper types registered by sibling providers in this package.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$MigrateDataHelper
    implements IGenProvider {

  /**
   * Unload, load and start all have empty bodies, so the framework calling them leaves the
   * instance unchanged.
   */
  private static void handleUnload(Object inst) {
  }

  private static void handleLoad(Object inst, IConfigManager configManager) {
  }

  private static void handleStart(Object inst) {
  }

  private static void bindMonitorService(Object inst, IMonitorService obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).monitorService = obj;
  }

  /**
   * Captures inst and returns a callback that stores whatever IMonitorService the framework passes
   * into the helper's monitorService field.
   */
  private static Action1 monitorServiceBinder(Object inst) {
    return ((Action1<IMonitorService>) (o) -> bindMonitorService(inst, o));
  }

  private static void bindAndroidService(Object inst, IAndroidService obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).mAndroidService = obj;
  }

  private static Action1 androidServiceBinder(Object inst) {
    return ((Action1<IAndroidService>) (o) -> bindAndroidService(inst, o));
  }

  private static void bindDeviceService(Object inst, IDeviceService obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).deviceService = obj;
  }

  private static Action1 deviceServiceBinder(Object inst) {
    return ((Action1<IDeviceService>) (o) -> bindDeviceService(inst, o));
  }

  private static void bindLoginHelper(Object inst, ILoginHelper obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).loginHelper = obj;
  }

  private static Action1 loginHelperBinder(Object inst) {
    return ((Action1<ILoginHelper>) (o) -> bindLoginHelper(inst, o));
  }

  private static void bindErrorMsgHelper(Object inst, IErrorMsgHelper obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).errorMsgHelper = obj;
  }

  private static Action1 errorMsgHelperBinder(Object inst) {
    return ((Action1<IErrorMsgHelper>) (o) -> bindErrorMsgHelper(inst, o));
  }

  private static void bindEventDaoHelper(Object inst, IEventDaoHelper obj) {
    ((com.dc.angry.inner.service.helper.MigrateDataHelper) inst).eventDaoHelper = obj;
  }

  private static Action1 eventDaoHelperBinder(Object inst) {
    return ((Action1<IEventDaoHelper>) (o) -> bindEventDaoHelper(inst, o));
  }

  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<>(MigrateDataHelper::new);
    List findings = new ArrayList<>();
    // This is the only finding in this package whose third argument is not blank. It is passed to
    // create exactly as written.
    findings.add(
        ServiceFindingMetadata.create("", IMonitorService.class, "dianchu",
            o -> monitorServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IAndroidService.class, "", o -> androidServiceBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IDeviceService.class, "", o -> deviceServiceBinder(o)));
    // Its first argument matches the path the LoginHelper provider sets on its ILoginHelper
    // record. No other finding in this package fills that slot.
    findings.add(
        ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "",
            o -> loginHelperBinder(o)));
    findings.add(
        ServiceFindingMetadata.create("", IErrorMsgHelper.class, "", o -> errorMsgHelperBinder(o)));
    // IErrorMsgHelper and IEventDaoHelper are the service types that the ErrorMessageHelper and
    // EventDaoHelper providers register.
    findings.add(
        ServiceFindingMetadata.create("", IEventDaoHelper.class, "", o -> eventDaoHelperBinder(o)));

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = IMigrateDataHelper.class;
            this.path = "";
            this.extra = "";
            // Instances come from the MigrateDataHelper::new provider created at the top of init.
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
