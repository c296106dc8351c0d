/*
 * Registers TranslateService as ITranslateService with one metadata entry and a single finding for
 * IGatewayService. TranslateService calls distribute on that gateway to send its translation
 * requests. The load, start and unload hooks are empty, so the gateway field set by the finding's
 * Action1 is the only setup this provider wires up.
 */
package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.ITranslateService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$service$external$TranslateService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Singleton provider for TranslateService
    final InstanceProvider provider = new InstanceProvider<>(() -> new TranslateService());

    // Declared service findings
    final List<ServiceFindingMetadata> findings = new ArrayList<>();
    // The factory receives the TranslateService host. The Action1 it returns later receives the
    // gateway and stores it in the field that requestGateway calls distribute on.
    findings.add(ServiceFindingMetadata.create("", IGatewayService.class ,"", instance -> gatewayServiceAction(instance)));

    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "";
          serviceType = ITranslateService.class;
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
        }
        
        private static void startService(final Object instance) {
        }
      }
    };
  }

  /**
   * If this injection never runs, gatewayService stays null. The method reference
   * gatewayService::distribute in TranslateService then throws NullPointerException as soon as
   * requestGateway evaluates it.
   */
  private static void injectGatewayService(Object instance, IGatewayService service) {
    TranslateService obj = (TranslateService) instance;
    obj.gatewayService = service;
  }

  private static Action1 gatewayServiceAction(Object instance) {
    return service -> injectGatewayService(instance, (IGatewayService) service);
  }

}
