/*
 * Declares exit handling: whether an exit UI is provided or cared about, and registering or
 * removing a Boolean-returning exit callback.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.func.Func0;

public interface IDeviceInnerService {
    boolean provideExitUI();

    boolean careAboutExit();

    void registerExitMonitor(Func0<Boolean> onExit);

    void unregisterExitMonitor();
}
