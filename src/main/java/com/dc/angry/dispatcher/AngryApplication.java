/*
 * Prepares base libraries as early as the process allows. On creation it builds the service
 * dispatcher from the config, loads every module's services, lets the Android service bind to the
 * application, starts the services, and finally broadcasts the application-created event. Lookups
 * go through ServiceFinderProxy, so the dispatcher is installed there before the Android service
 * is fetched.
 */
package com.dc.angry.dispatcher;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.dispatcher.config.ConfigManager;
import com.dc.angry.dispatcher.extra.LogCapture;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

public class AngryApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initBaseLibs();
        Agl.setLogCapture(new LogCapture());
    }


    private void initBaseLibs() {
        // This runs from attachBaseContext, before onCreate, so classes in secondary dex files are
        // reachable by the time modules are loaded by class name.
        MultiDex.install(this);
        Utils.init(this);
    }

    private void startDispatcher() {
        ConfigManager configManager = new ConfigManager(this);
        DispatcherServiceImpl dispatcherService = new DispatcherServiceImpl();
        ServiceFinderProxy.setupServiceDispatcher(dispatcherService);
        dispatcherService.onLoad(configManager);

        // This call falls between load and start, so the Android service has been created and
        // wired but no start hook has run yet.
        getAndroidService().initApplication(this);

        dispatcherService.onStart();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        startDispatcher();

        IAndroidLifeCycle androidLifeCycle = getAndroidService().getLifeCycle();
        androidLifeCycle.dispatch(IAndroidLifeCycle.Type.OnApplicationCreate);
    }



    private IAndroidService getAndroidService() {
        return ServiceFinderProxy.findService(IAndroidService.class);
    }


}
