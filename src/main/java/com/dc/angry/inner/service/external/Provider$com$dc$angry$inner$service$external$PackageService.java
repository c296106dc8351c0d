/*
 * Publishes one PackageService object under IPackageService and IPackageInnerService, using two
 * metadata entries that share one InstanceProvider and one findings list. Seven findings inject
 * gateway, dispatcher, device, migration-data and error-message dependencies into PackageService
 * fields through Action1 callbacks, each of which casts the found object to its interface. In each
 * entry, the load hook passes the "package" config section, read as a JSONObject, to onLoad, and
 * the start hook calls onStart. DeviceService's provider in turn requests IPackageService, so the
 * two services hold fields pointing at each other.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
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

public class Provider$com$dc$angry$inner$service$external$PackageService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for PackageService
    final InstanceProvider provider = new InstanceProvider<>(() -> new PackageService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // IGatewayService and IGatewayInnerService are two separate findings written to two separate
    // fields, gatewayService and gatewayInnerService.
    findings.add(ServiceFindingMetadata.create("", IGatewayService.class ,"", instance -> gatewayServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class ,"", instance -> gatewayInnerServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IDispatcherService.class ,"", instance -> dispatcherServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IMigrateDataHelper.class ,"", instance -> migrateDataHelperAction(instance)));
    // Both device interfaces are requested, filling deviceInnerService and deviceService.
    // DeviceService's provider registers its one InstanceProvider under both of these interfaces.
    findings.add(ServiceFindingMetadata.create("", IDeviceInnerService.class ,"", instance -> deviceInnerServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class ,"", instance -> deviceServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class ,"", instance -> errorMsgHelperAction(instance)));

    // The two entries are identical apart from serviceType, so PackageService can be found by
    // either interface.
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IPackageService.class;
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
        
        // Reads the same "package" section that DeviceService loads. The result of manager.read
        // goes straight into onLoad with no check here, so onLoad receives whatever read returns
        // for a missing key.
        private static void loadService(final Object instance, final IConfigManager manager) {
          PackageService obj = (PackageService) instance;
          obj.onLoad(manager.read("package", JSONObject.class));
        }
        
        // Unlike the load hook, start takes no config; it only casts the instance and calls
        // onStart.
        private static void startService(final Object instance) {
          PackageService obj = (PackageService) instance;
          obj.onStart();
        }
      }, 
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IPackageInnerService.class;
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
          PackageService obj = (PackageService) instance;
          obj.onLoad(manager.read("package", JSONObject.class));
        }
        
        private static void startService(final Object instance) {
          PackageService obj = (PackageService) instance;
          obj.onStart();
        }
      }
    };
  }

  /**
   * These direct field writes need PackageService's fields to be visible from this package.
   * Renaming a field there breaks these assignments at compile time.
   */
  private static void injectGatewayService(Object instance, IGatewayService service) {
    PackageService obj = (PackageService) instance;
    obj.gatewayService = service;
  }

  /**
   * Returns an Action1 closed over the host. When it is invoked, its untyped argument is cast to
   * IGatewayService, and an object of another type throws ClassCastException. The six other pairs
   * below repeat this pattern, each for its own interface and field.
   */
  private static Action1 gatewayServiceAction(Object instance) {
    return service -> injectGatewayService(instance, (IGatewayService) service);
  }

  private static void injectGatewayInnerService(Object instance, IGatewayInnerService service) {
    PackageService obj = (PackageService) instance;
    obj.gatewayInnerService = service;
  }

  private static Action1 gatewayInnerServiceAction(Object instance) {
    return service -> injectGatewayInnerService(instance, (IGatewayInnerService) service);
  }

  private static void injectDispatcherService(Object instance, IDispatcherService service) {
    PackageService obj = (PackageService) instance;
    obj.dispatcherService = service;
  }

  private static Action1 dispatcherServiceAction(Object instance) {
    return service -> injectDispatcherService(instance, (IDispatcherService) service);
  }

  /**
   * Although named a helper rather than a service, it is handled the same way: cast, then a direct
   * write into migrateDataHelper.
   */
  private static void injectMigrateDataHelper(Object instance, IMigrateDataHelper helper) {
    PackageService obj = (PackageService) instance;
    obj.migrateDataHelper = helper;
  }

  private static Action1 migrateDataHelperAction(Object instance) {
    return service -> injectMigrateDataHelper(instance, (IMigrateDataHelper) service);
  }

  private static void injectDeviceInnerService(Object instance, IDeviceInnerService service) {
    PackageService obj = (PackageService) instance;
    obj.deviceInnerService = service;
  }

  private static Action1 deviceInnerServiceAction(Object instance) {
    return service -> injectDeviceInnerService(instance, (IDeviceInnerService) service);
  }

  private static void injectDeviceService(Object instance, IDeviceService service) {
    PackageService obj = (PackageService) instance;
    obj.deviceService = service;
  }

  private static Action1 deviceServiceAction(Object instance) {
    return service -> injectDeviceService(instance, (IDeviceService) service);
  }

  private static void injectErrorMsgHelper(Object instance, IErrorMsgHelper helper) {
    PackageService obj = (PackageService) instance;
    obj.errorMsgHelper = helper;
  }

  private static Action1 errorMsgHelperAction(Object instance) {
    return service -> injectErrorMsgHelper(instance, (IErrorMsgHelper) service);
  }

}
