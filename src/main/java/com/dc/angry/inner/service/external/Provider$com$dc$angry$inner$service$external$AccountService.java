/*
 * Registers AccountService with the service framework under the IAccountService interface, using
 * an InstanceProvider built from a constructor lambda. Six findings describe its dependencies.
 * Each finding pairs an interface with a factory: given the AccountService host, the factory
 * returns an Action1 that casts the found object and writes it into the matching AccountService
 * field. The load, start and unload hooks are all empty, so these field injections are the only
 * setup this provider wires up.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IAccountService;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$AccountService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for AccountService
    final InstanceProvider provider = new InstanceProvider<>(() -> new AccountService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // Each create call takes a path, the interface to look up, an extra string and a factory. The
    // factory's lambda parameter is the AccountService host, not the dependency; the dependency
    // arrives later as the argument of the returned Action1.
    findings.add(ServiceFindingMetadata.create("", IUserService.class ,"", instance -> userServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IGatewayInnerService.class ,"", instance -> gatewayInnerServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IPackageService.class ,"", instance -> packageServiceAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IDeviceService.class ,"", instance -> deviceServiceAction(instance)));
    // This is the only finding in this provider with a non-empty path: it passes "helper/login"
    // where the others pass an empty string.
    findings.add(ServiceFindingMetadata.create("helper/login", ILoginHelper.class ,"", instance -> loginHelperAction(instance)));
    findings.add(ServiceFindingMetadata.create("", IErrorMsgHelper.class ,"", instance -> errorMsgHelperAction(instance)));

    // The array has a single entry, so this instance is reachable only as IAccountService. The
    // Device, Event and Package providers return two entries instead.
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = IAccountService.class;
          extra = "";
          // This is a method reference, so the instance is not fetched here. It comes from the
          // provider whenever the framework calls the getter.
          serviceGetter = provider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings =  findings;
          // These lambdas forward to the empty static hooks below, so loading, starting and
          // unloading do nothing for this service.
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
      }
    };
  }

  /**
   * Casts the raw host and assigns the field directly. A host of another type throws
   * ClassCastException, and the field must stay visible from this package for the assignment to
   * compile.
   */
  private static void injectUserService(Object instance, IUserService service) {
    AccountService obj = (AccountService) instance;
    obj.userService = service;
  }

  /**
   * The returned Action1 captures the host, takes the found service as an untyped argument, and
   * casts it to IUserService before injecting it. The five other Action/inject pairs below follow
   * this same shape, each for its own interface and field.
   */
  private static Action1 userServiceAction(Object instance) {
    return service -> injectUserService(instance, (IUserService) service);
  }

  private static void injectGatewayInnerService(Object instance, IGatewayInnerService service) {
    AccountService obj = (AccountService) instance;
    obj.gatewayInnerService = service;
  }

  private static Action1 gatewayInnerServiceAction(Object instance) {
    return service -> injectGatewayInnerService(instance, (IGatewayInnerService) service);
  }

  private static void injectPackageService(Object instance, IPackageService service) {
    AccountService obj = (AccountService) instance;
    obj.packageService = service;
  }

  private static Action1 packageServiceAction(Object instance) {
    return service -> injectPackageService(instance, (IPackageService) service);
  }

  private static void injectDeviceService(Object instance, IDeviceService service) {
    AccountService obj = (AccountService) instance;
    obj.deviceService = service;
  }

  private static Action1 deviceServiceAction(Object instance) {
    return service -> injectDeviceService(instance, (IDeviceService) service);
  }

  private static void injectLoginHelper(Object instance, ILoginHelper helper) {
    AccountService obj = (AccountService) instance;
    obj.loginHelper = helper;
  }

  private static Action1 loginHelperAction(Object instance) {
    return service -> injectLoginHelper(instance, (ILoginHelper) service);
  }

  private static void injectErrorMsgHelper(Object instance, IErrorMsgHelper helper) {
    AccountService obj = (AccountService) instance;
    obj.errorMsgHelper = helper;
  }

  private static Action1 errorMsgHelperAction(Object instance) {
    return service -> injectErrorMsgHelper(instance, (IErrorMsgHelper) service);
  }

}
