/*
 * Registers PlatformFuncRegisterHelper as the IPlatformFuncRegisterHelper service with no
 * dependencies and no lifecycle work. Its findings list stays empty, and its load, start and
 * unload hooks are all empty methods.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.service.helper.IPlatformFuncRegisterHelper;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$helper$PlatformFuncRegisterHelper
    implements IGenProvider {

  private static void handleUnload(Object inst) {
  }

  private static void handleLoad(Object inst, IConfigManager configManager) {
  }

  private static void handleStart(Object inst) {
  }

  @Override
  public ServiceProviderMetadata[] init() {
    InstanceProvider instanceProvider = new InstanceProvider<>(PlatformFuncRegisterHelper::new);
    // Left empty, so the record declares no dependencies. The list is still assigned to
    // serviceFindings rather than left null.
    List findings = new ArrayList<>();

    return new ServiceProviderMetadata[] {
        new ServiceProviderMetadata() {
          {
            this.serviceType = IPlatformFuncRegisterHelper.class;
            this.path = "";
            this.extra = "";
            // Instances come from the PlatformFuncRegisterHelper::new provider made at the top of
            // init.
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
