/*
 * Describes ZstdCompressHandler to the service framework: type ICompressHandler, key ZSTD, path
 * net. Lookups go through the InstanceProvider made in init. The three lifecycle hooks are no-ops.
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

public class Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // The method reference below captures this one InstanceProvider.
        final InstanceProvider<ZstdCompressHandler> provider = new InstanceProvider<>(ZstdCompressHandler::new);
        final List findings = new ArrayList<>();
        // An anonymous subclass of ServiceProviderMetadata fills in its fields in an initializer
        // block.
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {{
            path = "net";
            serviceType = ICompressHandler.class;
            // Keeps the same key as the @ServiceProvider annotation on ZstdCompressHandler.
            extra = "ZSTD";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            // Starts empty, and nothing here adds to it.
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
