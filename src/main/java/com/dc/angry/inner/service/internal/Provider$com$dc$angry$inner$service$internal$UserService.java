/*
 * Registers UserService with the service framework as a singleton IUserService with no
 * dependencies to inject. Unlike the other providers here, only the unload hook does anything. It
 * calls UserService.onUnload, which drops the stored user token and the session token. The load
 * and start hooks do nothing.
 */
package com.dc.angry.inner.service.internal;

import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$internal$UserService implements IGenProvider {
  public ServiceProviderMetadata[] init() {
    var instanceProvider = new InstanceProvider(UserService::new);
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    return new ServiceProviderMetadata[] {
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = com.dc.angry.api.service.internal.IUserService.class;
          extra = "";
          // The singleton getter means onUnload acts on the same instance every caller received.
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = findings;
          onLoadAction = (obj, cfgMgr) -> onLoad(obj, cfgMgr);
          onStartAction = obj -> onStart(obj);
          onUnloadAction = obj -> onUnload(obj);
        }

        private static void onUnload(Object obj) {
          ((UserService) obj).onUnload();
        }

        private static void onLoad(Object obj, IConfigManager cfgMgr) {
          // do nothing;
        }

        private static void onStart(Object obj) {
          // do nothing;
        }
      },
    };
  }
}
