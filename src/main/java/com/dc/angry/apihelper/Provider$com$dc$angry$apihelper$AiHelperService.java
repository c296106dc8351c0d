/*
 * Wires AiHelperService into the service framework. init returns three metadata entries, for
 * IFAQService, IStaffService and IPluginUniqueService. All three share one InstanceProvider
 * getter, one list of field injections and the same load, start and unload hooks. Each injection
 * pairs a dependency type with a factory that, given the target object, returns an action storing
 * the found service in the matching field. loadConfig reads the aihelper_config entry as a
 * JSONObject and passes it to onLoad; startService calls onStart; unloadService does nothing.
 */
package com.dc.angry.apihelper;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IPackageInnerService;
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

public class Provider$com$dc$angry$apihelper$AiHelperService implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // Created once per init call and captured by all three serviceGetter references below.
        InstanceProvider provider = new InstanceProvider<>(
                AiHelperService::new
        );
        // Final and handed to all three entries as the same list object.
        final List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Dependencies are listed in the same order as the FindService fields in AiHelperService.
        findings.add(
                ServiceFindingMetadata.create("",
                        IAndroidService.class,
                        "",
                        Provider$com$dc$angry$apihelper$AiHelperService::androidServiceInjector
                )
        );
        findings.add(
                ServiceFindingMetadata.create("",
                        IUserService.class,
                        "",
                        Provider$com$dc$angry$apihelper$AiHelperService::userServiceInjector
                )
        );
        findings.add(
                ServiceFindingMetadata.create("",
                        IPackageInnerService.class,
                        "",
                        Provider$com$dc$angry$apihelper$AiHelperService::packageInnerServiceInjector
                )
        );

        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IFAQService.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = Provider$com$dc$angry$apihelper$AiHelperService::loadConfig;
                    onStartAction = Provider$com$dc$angry$apihelper$AiHelperService::startService;
                    onUnloadAction = Provider$com$dc$angry$apihelper$AiHelperService::unloadService;
                }},
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IStaffService.class;
                    extra = "";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = Provider$com$dc$angry$apihelper$AiHelperService::loadConfig;
                    onStartAction = Provider$com$dc$angry$apihelper$AiHelperService::startService;
                    onUnloadAction = Provider$com$dc$angry$apihelper$AiHelperService::unloadService;
                }},
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = com.dc.angry.api.service.external.IPluginUniqueService.class;
                    // Matches the extra given for IPluginUniqueService in the class's
                    // ServiceProvider annotation.
                    extra = "aihelper";
                    serviceGetter = provider::getSingleTon;
                    initialType = InitialType.JUST;
                    serviceFindings = findings;
                    onLoadAction = Provider$com$dc$angry$apihelper$AiHelperService::loadConfig;
                    onStartAction = Provider$com$dc$angry$apihelper$AiHelperService::startService;
                    onUnloadAction = Provider$com$dc$angry$apihelper$AiHelperService::unloadService;
                }}
        };
    }

    /**
     * The key matches the ConfigName on onLoad's parameter; obj must be an AiHelperService or the
     * cast throws ClassCastException.
     */
    private static void loadConfig(Object obj, IConfigManager manager) {
        ((AiHelperService) obj).onLoad(manager.read("aihelper_config", JSONObject.class));
    }

    private static void startService(Object obj) {
        ((AiHelperService) obj).onStart();
    }

    /**
     * Does nothing; AiHelperService has no unload method to call.
     */
    private static void unloadService(Object obj) {
    }

    /**
     * Returns a raw Action1 bound to obj; running it casts its argument to IAndroidService and
     * writes it into obj's field. The other two injectors work the same way.
     */
    private static Action1 androidServiceInjector(Object obj) {
        return AiHelperService_androidService -> setAndroidService(obj, (IAndroidService) AiHelperService_androidService);
    }

    /**
     * Sets the package-private field directly, which works because this class is in
     * AiHelperService's package.
     */
    private static void setAndroidService(Object obj, IAndroidService service) {
        ((AiHelperService) obj).androidService = service;
    }

    private static Action1 userServiceInjector(Object obj) {
        return AiHelperService_userService -> setUserService(obj, (IUserService) AiHelperService_userService);
    }

    private static void setUserService(Object obj, IUserService service) {
        ((AiHelperService) obj).userService = service;
    }

    private static Action1 packageInnerServiceInjector(Object obj) {
        return AiHelperService_packageInnerService -> setPackageInnerService(obj, (IPackageInnerService) AiHelperService_packageInnerService);
    }

    private static void setPackageInnerService(Object obj, IPackageInnerService service) {
        ((AiHelperService) obj).packageInnerService = service;
    }

}
