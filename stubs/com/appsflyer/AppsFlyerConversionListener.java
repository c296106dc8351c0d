// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerConversionListener: the attribution
// listener given to AppsFlyerLib.init. Only the members the SDK code on this host calls.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
