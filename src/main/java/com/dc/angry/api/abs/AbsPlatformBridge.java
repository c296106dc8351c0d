/*
 * Forwards an Android Activity's lifecycle, key, result and permission callbacks as typed events
 * to the lifecycle dispatcher taken from the Android service. It routes calls and reference
 * releases to the cross service. Subclasses supply the engine platform: setEnginePlatform hands it
 * to the cross service, and onDestroy releases it. The Android and cross services are looked up
 * once when the object is built, while the notify and device services are looked up on each back
 * press.
 */
package com.dc.angry.api.abs;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.platform.IEnginePlatform;
import com.dc.angry.api.interfaces.platform.IPlatformBridge;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.ICrossService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.utils.log.Agl;

public abstract class AbsPlatformBridge implements IPlatformBridge {

    protected IAndroidService mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
    /**
     * Field initializers run in declaration order, so this line must stay below mAndroidService;
     * above it, the service would still be null when dereferenced.
     */
    protected IAndroidLifeCycle mLifeCycle = mAndroidService.getLifeCycle();
    protected ICrossService mCrossService = ServiceFinderProxy.findService(ICrossService.class);

    @Override
    public void init(Activity activity) {
        mAndroidService.initActivity(activity);
        // A logging listener is registered for every lifecycle type before OnCreate is dispatched,
        // so the OnCreate event is logged as well.
        for (final IAndroidLifeCycle.Type type : IAndroidLifeCycle.Type.values()) {
            mLifeCycle.register(type, emptyParam -> Agl.d(":::::::::::::: " + type + " ::::::::::::::"));
        }
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnCreate);
    }

    @Override
    public String[] invoke(long ref, String funcName, String[] params) {
        try{
            String ret = mCrossService.invoke(ref, funcName, params);
            // Slot 0 holds the result and slot 1 the error. A successful call with a null result
            // yields {"", ""}, and a thrown call yields {"", dump of the throwable}.
            return new String[]{ret == null ? "" : ret, ""};
        }catch (Throwable e){
            return new String[]{"", DcEx.dump(e)};
        }
    }

    @Override
    public void onResume() {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnResume);
    }

    @Override
    public void onPause() {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnPause);
    }

    @Override
    public void onStart() {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnStart);
    }

    @Override
    public void onRestart() {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnRestart);
    }

    @Override
    public void onStop() {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnStop);
    }

    @Override
    public void onDestroy() {
        // The engine is released before the OnDestroy listeners run; with AbsEnginePlatform's
        // release, this empties the static message queue.
        if (getEnginePlatform() != null) {
            getEnginePlatform().release();
        }
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnDestroy);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnNewIntent, intent);
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent ev) {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnKeyDown, keyCode, ev);
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent ev) {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnKeyUp, keyCode, ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.OnActivityResult, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mLifeCycle.dispatch(IAndroidLifeCycle.Type.onRequestPermissionsResult, requestCode, permissions, grantResults);
    }

    @Override
    public void unRef(long ref) {
        mCrossService.unRef(ref);
    }

    protected void setEnginePlatform(IEnginePlatform enginePlatform){
        mCrossService.setEngine(enginePlatform);
    }

    abstract protected IEnginePlatform getEnginePlatform();

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as consumed: instead of exiting, an
        // "app_key_event" notification with an empty JSON object is sent.
        if (getDeviceInnerService().careAboutExit()) {
            getNotifyService().notify("app_key_event", "", new JSONObject());
            return true;
        }

        return false;
    }


    private INotifyService getNotifyService() {
        return ServiceFinderProxy.findService(INotifyService.class);
    }

    private IDeviceInnerService getDeviceInnerService(){
        return ServiceFinderProxy.findService(IDeviceInnerService.class);
    }
}
