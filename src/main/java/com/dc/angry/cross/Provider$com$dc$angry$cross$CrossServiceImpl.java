/*
 * Registers CrossServiceImpl as the ICrossService provider. init passes the constructor to an
 * InstanceProvider and declares two service findings. Each finding's injector factory takes the
 * created instance and returns a callback that stores the found service in the matching field. A
 * single metadata entry is returned, wiring the getter, the findings and the lifecycle callbacks.
 * The getter and the injectors all cast the instance to CrossServiceImpl, so they must refer to
 * the same class.
 */
package com.dc.angry.cross;

import com.dc.angry.api.service.helper.IInvokerInterceptHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ICrossService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$cross$CrossServiceImpl implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {

        // Only the constructor reference is passed, so the object is created by InstanceProvider,
        // not here.
        final InstanceProvider instance = new InstanceProvider<>(CrossServiceImpl::new);
        final List<ServiceFindingMetadata> findings = new ArrayList();

        //helper
        findings.add(ServiceFindingMetadata.create(
                "helper/invoker"
                , IInvokerInterceptHelper.class
                , ""
                , Provider$com$dc$angry$cross$CrossServiceImpl::interceptHelperInjector
        ));

        //androidService
        findings.add(ServiceFindingMetadata.create(
                ""
                , IAndroidService.class
                , ""
                , Provider$com$dc$angry$cross$CrossServiceImpl::androidServiceInjector
        ));

        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {
                    {
                        path = "";
                        serviceType = ICrossService.class;
                        extra = "";
                        // The service is handed out through the provider's singleton getter.
                        serviceGetter = instance::getSingleTon;
                        initialType = InitialType.JUST;
                        serviceFindings = findings;

                        onLoadAction = (service, configManager) -> onLoad(service, configManager);
                        // onStart dereferences mAndroidService, so it depends on the
                        // androidService finding having injected it first.
                        onStartAction = service -> callOnStart(service);
                        onUnloadAction = service -> onUnload(service);
                    }

                    private void callOnStart(Object service) {
                        ((CrossServiceImpl) service).onStart();
                    }

                    // Unloading does nothing, and releasing references is left to the OnDestroy
                    // hook registered in onStart.
                    private void onUnload(Object service) {
                    }

                    private void onLoad(Object service, IConfigManager configManager) {
                    }
                }
        };
    }

    /**
     * 对CrossService的IInvokerInterceptHelper注入
     */
    private static void injectInterceptHelper(Object instance, IInvokerInterceptHelper result) {
        ((CrossServiceImpl) instance).interceptHelper = result;
    }


    /**
     * Used as the injector factory for the helper finding: given the service instance, it returns
     * the callback that stores the found interceptor helper.
     */
    private static Action1<IInvokerInterceptHelper> interceptHelperInjector(Object instance) {
        return result -> injectInterceptHelper(instance, result);
    }

    /**
     * 对CrossService的IAndroidService注入
     */
    private static void injectAndroidService(Object instance, IAndroidService result) {
        ((CrossServiceImpl) instance).mAndroidService = result;
    }


    /**
     * Given the service instance, returns the callback that stores the found Android service.
     */
    private static Action1<IAndroidService> androidServiceInjector(Object instance) {
        return result -> injectAndroidService(instance, result);
    }

}
