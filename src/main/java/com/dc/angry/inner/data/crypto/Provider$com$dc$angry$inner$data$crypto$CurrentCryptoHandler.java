/*
 * Registers CurrentCryptoHandler under ICryptoHandler, ENCRYPTION and path net. Instances are
 * served through one InstanceProvider built in init. The load, start and unload hooks are empty.
 */
package com.dc.angry.inner.data.crypto;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$data$crypto$CurrentCryptoHandler implements IGenProvider {
    @Override
    public ServiceProviderMetadata[] init() {
        // Created once per init call, then captured by serviceGetter.
        final InstanceProvider<CurrentCryptoHandler> provider = new InstanceProvider<>(CurrentCryptoHandler::new);
        final List findings = new ArrayList<>();
        // The anonymous ServiceProviderMetadata subclass assigns its fields in an instance
        // initializer.
        return new ServiceProviderMetadata[]{new ServiceProviderMetadata() {{
            path = "net";
            serviceType = ICryptoHandler.class;
            // Agrees with the extra value on CurrentCryptoHandler's annotation.
            extra = "ENCRYPTION";
            serviceGetter = provider::getSingleTon;
            initialType = InitialType.JUST;
            // This list is left empty.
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
