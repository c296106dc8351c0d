/*
 * Config source that lists module names and reads one key converted to a requested type.
 */
package com.dc.angry.base.config;

import java.util.Set;

public interface IConfigManager {
    Set<String> moduleSet();

    <T> T read(String key, Class<T> type);
}
