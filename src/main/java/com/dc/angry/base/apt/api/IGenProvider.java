package com.dc.angry.base.apt.api;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;

/**
 * Generated per service class: describes how to build, inject and drive that service.
 */
public interface IGenProvider {
    /**
     * May return several entries, one per interface, sharing one instance.
     */
    ServiceProviderMetadata[] init();
}
