/*
 * Declares no service paths but supplies twenty-two providers, covering crypto and compress
 * handlers, external services, helpers and internal services. getServiceDefines hands back an
 * empty map, so no type-to-path entries come from here; in this set, the api registry is where
 * ICompressHandler and ICryptoHandler are mapped to "net". The whole contribution of this registry
 * is therefore the provider array.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenManager$inner implements IGenManager {

    @Override
    public Map<Type,String> getServiceDefines() {
            // The map is empty but mutable and newly allocated on each call, so a caller that adds
            // entries does not affect other callers.
            Map<Type,String> map=new HashMap<>();
        return map;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
            // Every call constructs new provider objects, so two calls return distinct instances.
            // Three compress handlers (Zstd, None, Gzip) and two crypto handlers (Current,
            // Default) are all listed. This method does not choose between them; it returns all of
            // them in the order written.
            return new IGenProvider[]{
                    new com.dc.angry.inner.data.crypto.Provider$com$dc$angry$inner$data$crypto$CurrentCryptoHandler(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$NotifyService(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$LoginHelper(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$PlatformFuncRegisterHelper(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$EventService(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$NetService(),
                    new com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$AndroidService(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$EventDaoHelper(),
                    new com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$BackendLogService(),
                    new com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$TranslateService(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$PackageService(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$AccountService(),
                    new com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$UserService(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$EngineLogService(),
                    new com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$NoneCompressHandler(),
                    new com.dc.angry.inner.data.crypto.Provider$com$dc$angry$inner$data$crypto$DefaultCryptoHandler(),
                    new com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$GzipCompressHandler(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$PayHelper(),
                    new com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$MigrateDataHelper(),
                    new com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$DeviceService()
            };
        }
}
