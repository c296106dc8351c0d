/*
 * Method-less service interface declared through ServiceDefine with path "_".
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.apt.ano.ServiceDefine;

@ServiceDefine(
        path = "_"
)
public interface IPluginService {
}
