/*
 * Builds the registration record for GzipCompressHandler. It gives the GZIP key, the net path and
 * the ICompressHandler type, and routes instance lookups through one InstanceProvider. The load,
 * start and unload hooks do nothing.
 */
package com.dc.angry.inner.data.compress;

import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$data$compress$GzipCompressHandler implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // The provider is created once per init call, and the getter below is bound to it.
        final InstanceProvider<GzipCompressHandler> provider = new InstanceProvider<>(GzipCompressHandler::new);
        final List findings = new ArrayList<>();
        // Double-brace initialisation: an anonymous subclass of ServiceProviderMetadata sets its
        // fields in an instance initializer.
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {{
            path = "net";
            serviceType = ICompressHandler.class;
            // Must match the extra value in the handler's own @ServiceProvider annotation.
            extra = "GZIP";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            // Passed on empty; nothing in init adds to it.
            serviceFindings = findings;
            onLoadAction = (o, manager) -> onLoad(o, manager);
            onStartAction = (o) -> onStart(o);
            onUnloadAction = (o) -> onUnload(o);
        }
            private static void onUnload(Object o) {
            }

            private static void onLoad(Object o, IConfigManager manager) {
            }

            private static void onStart(Object o) {
            }
        }};
    }
}
