package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;

/**
 * One service that a service needs injected: where to look it up (path, cls, extra), and the
 * setter that, given the host service, returns the action storing the found service into it.
 */
public class ServiceFindingMetadata {
    public String path;
    /**
     * The interface to look up; with path and extra it picks one registration.
     */
    public Class<?> cls;
    public String extra;
    /**
     * Raw types, so one list can hold findings of different service types.
     */
    public Func1<Action1, Object> setter;

    public static <T> ServiceFindingMetadata create(String path, Class<T> cls, String extra,
                                                    Func1<Action1<T>, Object> setter) {
        ServiceFindingMetadata metadata = new ServiceFindingMetadata();
        metadata.path = path;
        metadata.cls = cls;
        metadata.extra = extra;
        // The setter is stored raw, since the dispatcher hands it services typed only as Object.
        metadata.setter = setter::call;
        return metadata;
    }
}
