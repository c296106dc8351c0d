/*
 * Contract for writing engine log messages, with a separate call that records a crash under a
 * title.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.apt.ano.EngineApi;

@EngineApi(nameUsing = "EngineLogService")
public interface IEngineLogService {
    void log(String msg);

    void logCrash(String title, String msg);
}
