/*
 * Registers AndroidService with the service framework as a singleton IAndroidService. init returns
 * one metadata entry whose getter is the InstanceProvider singleton. There are no service findings
 * to inject. The start hook calls the service's package-private onStart, and the load and unload
 * hooks do nothing.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$AndroidService implements IGenProvider {
  public ServiceProviderMetadata[] init() {
    var instanceProvider = new InstanceProvider(AndroidService::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    return new ServiceProviderMetadata[] {
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = com.dc.angry.api.service.internal.IAndroidService.class;
          extra = "";
          // Every lookup goes through getSingleTon, which is handed the constructor reference.
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = findings;
          onLoadAction = (obj, cfgMgr) -> onLoad(obj, cfgMgr);
          onStartAction = obj -> onStart(obj);
          onUnloadAction = obj -> onUnload(obj);
        }

        private static void onStart(Object obj) {
          ((AndroidService) obj).onStart();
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
}
