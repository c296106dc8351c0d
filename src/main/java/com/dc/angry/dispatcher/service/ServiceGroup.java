/*
 * Holds, for one group, a mutable list of (objects, provider metadata) pairs next to its own
 * ServiceHolder; both getters hand out the live instances, not copies.
 */
package com.dc.angry.dispatcher.service;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.tuple.Tuple2;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroup {

    private final List<Tuple2<List<Object>, ServiceProviderMetadata>> services
            = new ArrayList<>();
    private final ServiceHolder holder = new ServiceHolder();

    public ServiceHolder getServiceHolder() {
        return holder;
    }

    public List<Tuple2<List<Object>, ServiceProviderMetadata>> getServices() {
        return services;
    }

}
