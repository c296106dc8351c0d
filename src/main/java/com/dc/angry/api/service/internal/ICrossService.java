/*
 * Extends the native platform contract with setting the engine platform and looking up an object's
 * name by a numeric reference.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.api.interfaces.platform.IEnginePlatform;
import com.dc.angry.api.interfaces.platform.INativePlatform;

public interface ICrossService extends INativePlatform {

    void setEngine(IEnginePlatform engine);

    String getObjNameByRef(long ref);
}
