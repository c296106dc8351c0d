/*
 * Registers NetService as INetService with no dependencies. The only hook that does anything is
 * the load hook: it reads the "cdn_configs" config section as a fastjson JSONObject and passes it
 * to NetService.onLoad. The start and unload hooks do nothing.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INetService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$NetService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for NetService
    final InstanceProvider provider = new InstanceProvider<>(() -> new NetService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();

    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = INetService.class;
          extra = "";
          serviceGetter = provider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings =  findings;
          onLoadAction = (instance, manager) -> loadService(instance, manager);
          onStartAction = instance -> startService(instance);
          onUnloadAction = instance -> unloadService(instance);
        }

        private static void unloadService(final Object instance) {
        }
        
        // Casts the instance to NetService before calling onLoad, so this hook works only with
        // objects of that class. The key "cdn_configs" must match the name under which that
        // section is stored for IConfigManager.read to find it.
        private static void loadService(final Object instance, final IConfigManager manager) {
          NetService obj = (NetService) instance;
          obj.onLoad(manager.read("cdn_configs", JSONObject.class));
        }
        
        private static void startService(final Object instance) {
        }
      }
    };
  }

}
