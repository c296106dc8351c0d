/*
 * Reports analytics events to AppsFlyer. onLoad keeps the "appsflyer_config" object, and onStart
 * reads its dev_key to start the AppsFlyer SDK with the application from the injected Android
 * service, so onLoad must run before onStart. doMonitor then routes each event by its track name:
 * "pay" becomes a purchase event, "level" a level event, and any other name is sent under its own
 * name with the params copied. The same config also feeds getPluginExtraInfo.
 */
package com.dc.angry.appsflyer;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.appsflyer.AppsFlyerLib;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPluginUniqueService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.FindService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.config.ConfigName;
import com.dc.angry.utils.log.Agl;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports monitor events to AppsFlyer; registered under the monitor and plugin-unique service
 * interfaces, both with extra "appsflyer".
 */
@ServiceProviders({
        @ServiceProvider(value = IMonitorService.class, extra = "appsflyer"),
        @ServiceProvider(value = IPluginUniqueService.class, extra = "appsflyer")
})
class AppsFlyerMonitorService implements IMonitorService, IPluginUniqueService {

    // Filled with the IAndroidService registered under the empty extra; onStart and every
    // trackEvent call read the application from it.
    @FindService
    IAndroidService mAndroidService;

    private JSONObject config;

    AppsFlyerMonitorService() {
    }

    void onLoad(@ConfigName("appsflyer_config") JSONObject appsflyer_config) {
        this.config = appsflyer_config;
    }

    void onStart() {
        // No conversion listener is given: this plugin only reports events.
        AppsFlyerLib.getInstance().init(config.getString("dev_key"), null, mAndroidService.getApplication());
        AppsFlyerLib.getInstance().startTracking(mAndroidService.getApplication());
    }

    @Override
    public void doMonitor(String trackName, String trackId, JSONObject params) {
        Agl.d("AppsFlyerMonitorService doMonitor trackName = " + trackName + ", trackId = " + trackId + ", data = " + params);
        // Only "pay" and "level" get AppsFlyer's own event names; a null track name matches
        // neither and reaches the last branch.
        if ("pay".equals(trackName)) {
            trackPayEvent(params);
        } else if ("level".equals(trackName)) {
            trackLevelEvent(params);
        } else {
            trackOtherEvent(trackName, params);
        }
    }

    private void trackPayEvent(JSONObject extra) {
        // As in FacebookService: without "revenue" the purchase is logged with value -1, and the
        // currency defaults to USD.
        float value = -1.0f;
        String currency = "USD";
        if (extra != null) {
            if (extra.containsKey("revenue")) {
                // Example: {"revenue": 4.99, "currency": "EUR"} gives af_revenue 4.99 and
                // af_currency "EUR", while null or {} gives -1 and "USD".
                value = extra.getFloatValue("revenue");
            }
            if (extra.containsKey("currency")) {
                currency = extra.getString("currency");
            }
        }
        Map<String, Object> values = new HashMap<>();
        values.put("af_revenue", value);
        values.put("af_currency", currency);
        AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", values);
    }

    private void trackLevelEvent(JSONObject extra) {
        Map<String, Object> values = new HashMap<>();
        if (extra != null) {
            if (extra.containsKey("level_value")) {
                // The level goes out as a string; without "level_value" the event is still sent,
                // with an empty map.
                values.put("af_level", extra.getString("level_value"));
            }
        }
        AppsFlyerLib.getInstance().trackEvent(getContext(), "af_level_achieved", values);
    }

    private void trackOtherEvent(String eventName, JSONObject extra) {
        Map<String, Object> values = new HashMap<>();
        if (extra != null) {
            // Every top-level key and value of params is copied unchanged, so the event carries
            // the caller's own key names.
            values.putAll(extra);
        }
        AppsFlyerLib.getInstance().trackEvent(getContext(), eventName, values);
    }

    private Context getContext() {
        return mAndroidService.getApplication();
    }

    @Override
    public Map<String, String> getPluginExtraInfo() {
        Map<String, String> extra = new HashMap<>();
        // Before onLoad has run, this returns an empty map.
        if (config != null) {
            // If the config lacks "dev_key", the map holds the key with a null value.
            extra.put("dev_key", config.getString("dev_key"));
        }
        return extra;
    }
}
