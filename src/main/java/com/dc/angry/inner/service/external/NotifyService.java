/*
 * Keeps observers under string keys and broadcasts each notify call to all of them on a fixed
 * background pool. Observers with equal hash codes share one key, so the later registration
 * replaces the earlier one.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.utils.common.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@ServiceProvider(INotifyService.class)
public class NotifyService implements INotifyService {
    /**
     * A concurrent map: notify iterates it on a pool thread while observe and remove may change it
     * from other threads.
     */
    private Map<String, Action3<String, String, JSONObject>> observers = new ConcurrentHashMap<>();

    @Override
    public String observe(Action3<String, String, JSONObject> observer) {
        // The key is the hash code as text, e.g. 12345 gives "12345"; registering the same
        // observer twice returns the same key and keeps one entry.
        String key = String.valueOf(observer.hashCode());
        observers.put(key, observer);
        return key;
    }

    @Override
    public void remove(String key) {
        observers.remove(key);
    }

    @Override
    public void notify(String tag, String message, JSONObject extra) {
        // Runs asynchronously, so notify returns before any observer is called; an observer that
        // throws is logged and the rest still run.
        ThreadUtils.executeByFixed(3, new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                observers.forEach((k, v) -> {
                    try {
                        v.call(tag, message, extra);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }
}
