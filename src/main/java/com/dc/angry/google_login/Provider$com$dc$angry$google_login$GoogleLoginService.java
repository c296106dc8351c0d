/*
 * Registers GoogleLoginService with the service framework under two entries, ISocialService and
 * ILoginService, both with extra "google". Both entries use the same InstanceProvider singleton
 * and the same dependency list, so they resolve to one object. Each dependency entry pairs an
 * interface with a binder that writes the matching package-visible field on that instance. The
 * lifecycle actions call onLoad with the "google_login_config" JSON from the config manager, then
 * onStart. The unload action does nothing.
 */
package com.dc.angry.google_login;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ISocialService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$google_login$GoogleLoginService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // One provider shared by both metadata entries, so getSingleTon hands the same
        // GoogleLoginService to either interface.
        final InstanceProvider<GoogleLoginService> instanceProvider = new InstanceProvider<>(GoogleLoginService::new);
        List<ServiceFindingMetadata> findings = new ArrayList<>();
        // Each binder factory takes the service instance and returns an Action1 that stores the
        // resolved dependency into that instance's field.
        ServiceFindingMetadata serviceFindingMetadata = ServiceFindingMetadata.create("", IAndroidService.class, "", inst -> Provider$com$dc$angry$google_login$GoogleLoginService.androidServiceBinder(inst));
        findings.add(serviceFindingMetadata);
        // ILoginHelper is looked up under the path "helper/login", while the other two
        // dependencies use an empty path.
        serviceFindingMetadata = ServiceFindingMetadata.create("helper/login", ILoginHelper.class, "", inst -> Provider$com$dc$angry$google_login$GoogleLoginService.loginHelperBinder(inst));
        findings.add(serviceFindingMetadata);
        serviceFindingMetadata = ServiceFindingMetadata.create("", INotifyService.class, "", inst -> Provider$com$dc$angry$google_login$GoogleLoginService.notifyServiceBinder(inst));
        findings.add(serviceFindingMetadata);

        // Anonymous subclass whose instance initializer fills the metadata fields. The two entries
        // differ only in serviceType.
        ServiceProviderMetadata serviceProviderMetadata0 = new ServiceProviderMetadata() {
            {
                this.path = "";
                this.serviceType = ISocialService.class;
                this.extra = "google";
                this.serviceGetter = instanceProvider::getSingleTon;
                this.initialType = InitialType.JUST;
                // The same list object backs both entries, so either registration injects the same
                // three fields.
                this.serviceFindings = findings;
                onLoadAction = Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnLoad;
                // The casts adapt the one-argument static methods to Action1<Object>.
                onStartAction = (Action1<Object>) Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnStart;
                onUnloadAction = (Action1<Object>) Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnUnload;
            }
        };

        ServiceProviderMetadata serviceProviderMetadata1 = new ServiceProviderMetadata() {
            {
                this.path = "";
                this.serviceType = ILoginService.class;
                this.extra = "google";
                this.serviceGetter = instanceProvider::getSingleTon;
                this.initialType = InitialType.JUST;
                this.serviceFindings = findings;
                onLoadAction = Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnLoad;
                onStartAction = (Action1<Object>) Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnStart;
                onUnloadAction = (Action1<Object>) Provider$com$dc$angry$google_login$GoogleLoginService::invokeOnUnload;
            }
        };

        return new ServiceProviderMetadata[]{
                serviceProviderMetadata0,
                serviceProviderMetadata1
        };
    }

    private static void setAndroidService(Object instance, IAndroidService androidService) {
        ((GoogleLoginService) instance).androidService = androidService;
    }

    /**
     * The returned action closes over the instance, so it can be run later with only the resolved
     * dependency.
     */
    private static Action1 androidServiceBinder(Object instance) {
        return o -> setAndroidService(instance, (IAndroidService) o);
    }

    private static void setLoginHelper(Object instance, ILoginHelper loginHelper) {
        ((GoogleLoginService) instance).loginHelper = loginHelper;
    }

    private static Action1 loginHelperBinder(Object instance) {
        return o -> setLoginHelper(instance, (ILoginHelper) o);
    }

    private static void setNotifyService(Object instance, INotifyService notifyService) {
        ((GoogleLoginService) instance).notifyService = notifyService;
    }

    private static Action1 notifyServiceBinder(Object instance) {
        return o -> setNotifyService(instance, (INotifyService) o);
    }


    private static void invokeOnLoad(Object instance, IConfigManager configManager) {
        ((GoogleLoginService) instance).onLoad(
                configManager.read("google_login_config", JSONObject.class)
        );
    }

    private static void invokeOnStart(Object instance) {
        ((GoogleLoginService) instance).onStart();
    }

    /**
     * There is no teardown: the instance keeps its injected fields and sign-in client.
     */
    private static void invokeOnUnload(Object instance) {
    }
}
