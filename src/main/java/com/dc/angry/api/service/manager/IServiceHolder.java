/*
 * Registry of services keyed by type and string key: register objects, look them up directly or
 * through a task, get per-key suppliers for a class, and list a type's extras.
 */
package com.dc.angry.api.service.manager;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface IServiceHolder {
    Object find(Type type, String key);

    <T> T find(Class<T> type, String key);

    <T> Map<String, Func0<T>> from(Class<T> type);

    List<String> getExtras(Type type);

    void register(Type t, String key, Object target);

    void register(Class<?> type, String key, Object target);

    ITask<Object> findWithTask(Class<?> type, String key);
}
