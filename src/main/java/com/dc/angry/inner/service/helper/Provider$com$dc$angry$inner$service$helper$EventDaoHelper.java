/*
 * Registers EventDaoHelper as the IEventDaoHelper service. Its only dependency is an
 * IAndroidService, which a binder closure writes into the helper's mAndroidService field. The
 * start hook forwards to the helper's onStart, while the load and unload hooks do nothing.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IEventDaoHelper;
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

public class Provider$com$dc$angry$inner$service$helper$EventDaoHelper
    implements IGenProvider {

  /**
   * The cast means a start call with any object other than an EventDaoHelper fails with
   * ClassCastException.
   */
  private static void handleStart(Object inst) {
    ((com.dc.angry.inner.service.helper.EventDaoHelper) inst).onStart();
  }

  private static void handleUnload(Object inst) {
  }

  private static void handleLoad(Object inst, IConfigManager configManager) {
  }

  private static void bindAndroidService(Object inst, IAndroidService obj) {
    ((com.dc.angry.inner.service.helper.EventDaoHelper) inst).mAndroidService = obj;
  }

  /**
   * Wraps inst in an Action1 so the framework can set mAndroidService later, once it has an
   * IAndroidService to hand over.
   */
  private static Action1 androidServiceBinder(Object inst) {
    return ((Action1<IAndroidService>) (o) -> bindAndroidService(inst, o));
  }

  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<>(EventDaoHelper::new);
    List findings = new ArrayList<>();
    findings.add(
        ServiceFindingMetadata.create("", IAndroidService.class, "",
            o -> androidServiceBinder(o)));

    // Builds a one-element array using an instance initializer in an anonymous
    // ServiceProviderMetadata subclass. The load and unload hooks point at the empty methods
    // above, so only start reaches the helper.
    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = IEventDaoHelper.class;
            this.path = "";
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
