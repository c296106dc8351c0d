/*
 * Keeps two registration lists of platform function objects, one per kind. Items are appended in
 * call order, and duplicates are kept. Getters return read-only views, so later registrations and
 * clear show through them.
 */
package com.dc.angry.inner.service.helper;

import com.dc.angry.api.interfaces.platform.ICoronaFunc;
import com.dc.angry.api.interfaces.platform.IUnityFunc;
import com.dc.angry.api.service.helper.IPlatformFuncRegisterHelper;
import com.dc.angry.base.apt.ano.ServiceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ServiceProvider(IPlatformFuncRegisterHelper.class)
public class PlatformFuncRegisterHelper implements IPlatformFuncRegisterHelper {

    private List<ICoronaFunc> coronaFuncs = new ArrayList<>();
    private List<IUnityFunc> unityFuncs = new ArrayList<>();

    /**
     * Empties both lists; views returned earlier then appear empty too.
     */
    @Override
    public void clear() {
        coronaFuncs.clear();
        unityFuncs.clear();
    }

    @Override
    public void registerCoronaFunc(ICoronaFunc coronaFunc) {
        coronaFuncs.add(coronaFunc);
    }

    @Override
    public void registerUnityFunc(IUnityFunc unityFunc) {
        unityFuncs.add(unityFunc);
    }

    @Override
    public List<ICoronaFunc> getAllCoronaFunc() {
        return Collections.unmodifiableList(coronaFuncs);
    }

    @Override
    public List<IUnityFunc> getAllUnityFunc() {
        return Collections.unmodifiableList(unityFuncs);
    }
}
