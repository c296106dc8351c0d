/*
 * Publishes one EventService object under two interfaces, IEventService and IEventInnerService,
 * through two metadata entries whose getters reference the same InstanceProvider. No dependencies
 * are declared, and every load, start and unload hook in both entries is empty. As a result, this
 * provider only binds the two interfaces to instances drawn from that one provider.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$EventService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for EventService
    final InstanceProvider provider = new InstanceProvider<>(() -> new EventService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();

    // Two entries are used instead of one. They differ only in serviceType, which lets callers
    // look the object up by either interface.
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IEventService.class;
          extra = "";
          // Both entries reference getSingleTon on this one provider object, so they draw from the
          // same source. Giving each interface its own InstanceProvider would break that sharing.
          serviceGetter = provider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings =  findings;
          onLoadAction = (instance, manager) -> loadService(instance, manager);
          onStartAction = instance -> startService(instance);
          onUnloadAction = instance -> unloadService(instance);
        }

        private static void unloadService(final Object instance) {
        }
        
        private static void loadService(final Object instance, final IConfigManager manager) {
        }
        
        private static void startService(final Object instance) {
        }
      }, 
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IEventInnerService.class;
          extra = "";
          serviceGetter = provider::getSingleTon;
          initialType = InitialType.JUST;
          // The same empty findings list is shared with the first entry.
          serviceFindings =  findings;
          onLoadAction = (instance, manager) -> loadService(instance, manager);
          onStartAction = instance -> startService(instance);
          // These hooks mirror the first entry's and are equally empty. If setup code is added to
          // one entry, the other's copy needs the same change to keep the two consistent.
          onUnloadAction = instance -> unloadService(instance);
        }

        private static void unloadService(final Object instance) {
        }
        
        private static void loadService(final Object instance, final IConfigManager manager) {
        }
        
        private static void startService(final Object instance) {
        }
      }
    };
  }

}
