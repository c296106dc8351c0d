/*
 * Registers Corona and Unity platform function objects one at a time, returns each kind as a list,
 * and offers a clear operation.
 */
package com.dc.angry.api.service.helper;

import com.dc.angry.api.interfaces.platform.ICoronaFunc;
import com.dc.angry.api.interfaces.platform.IUnityFunc;

import java.util.List;

public interface IPlatformFuncRegisterHelper {
    void registerCoronaFunc(ICoronaFunc coronaFunc);

    void registerUnityFunc(IUnityFunc unityFunc);

    List<ICoronaFunc> getAllCoronaFunc();

    List<IUnityFunc> getAllUnityFunc();

    void clear();
}
