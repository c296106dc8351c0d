/*
 * Publishes one DeviceService object under two interfaces, IDeviceService and IDeviceInnerService.
 * Both metadata entries take their getter from the same InstanceProvider and share one findings
 * list. The findings inject IAndroidService and IPackageService into DeviceService fields through
 * Action1 callbacks. In each entry, the load hook reads the "package" config section as a fastjson
 * JSONObject and passes it to onLoad, and the start hook calls onStart.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$DeviceService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for DeviceService
    final InstanceProvider provider = new InstanceProvider<>(() -> new DeviceService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class ,"", instance -> androidServiceAction(instance)));
    // PackageService's provider in turn lists IDeviceService and IDeviceInnerService among its
    // findings, so each of the two services receives a field pointing at the other.
    findings.add(ServiceFindingMetadata.create("", IPackageService.class ,"", instance -> packageServiceAction(instance)));

    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IDeviceService.class;
          extra = "";
          serviceGetter = provider::getSingleTon;
          initialType = InitialType.JUST;
          // Both entries are assigned this same list object, so adding a finding changes both
          // registrations.
          serviceFindings =  findings;
          onLoadAction = (instance, manager) -> loadService(instance, manager);
          onStartAction = instance -> startService(instance);
          onUnloadAction = instance -> unloadService(instance);
        }

        private static void unloadService(final Object instance) {
        }
        
        // Reads the same "package" key that PackageService's load hook reads. The cast throws
        // ClassCastException if the framework passes an object that is not a DeviceService.
        private static void loadService(final Object instance, final IConfigManager manager) {
          DeviceService obj = (DeviceService) instance;
          obj.onLoad(manager.read("package", JSONObject.class));
        }
        
        // Takes no config; it only casts the instance and calls onStart.
        private static void startService(final Object instance) {
          DeviceService obj = (DeviceService) instance;
          obj.onStart();
        }
      }, 
      new ServiceProviderMetadata() {
        {
          // This second entry repeats the first field for field except serviceType, which makes
          // DeviceService reachable as IDeviceInnerService too. Its hooks are separate copies with
          // identical bodies.
          path = "";
          serviceType = IDeviceInnerService.class;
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
        
        private static void loadService(final Object instance, final IConfigManager manager) {
          DeviceService obj = (DeviceService) instance;
          obj.onLoad(manager.read("package", JSONObject.class));
        }
        
        private static void startService(final Object instance) {
          DeviceService obj = (DeviceService) instance;
          obj.onStart();
        }
      }
    };
  }

  /**
   * Writes straight into DeviceService's androidService field, so that field must stay visible
   * from this package.
   */
  private static void injectAndroidService(Object instance, IAndroidService service) {
    DeviceService obj = (DeviceService) instance;
    obj.androidService = service;
  }

  /**
   * The returned Action1 captures the host and casts its untyped argument to IAndroidService.
   * packageServiceAction below does the same for IPackageService.
   */
  private static Action1 androidServiceAction(Object instance) {
    return service -> injectAndroidService(instance, (IAndroidService) service);
  }

  private static void injectPackageService(Object instance, IPackageService service) {
    DeviceService obj = (DeviceService) instance;
    obj.packageService = service;
  }

  private static Action1 packageServiceAction(Object instance) {
    return service -> injectPackageService(instance, (IPackageService) service);
  }

}
