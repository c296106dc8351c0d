/*
 * Handles both outcomes of an attribution lookup through the q.e callback. On success, the
 * returned entries are merged into the map captured at construction, the map is saved as JSON
 * under "deeplinkAttribution" and then handed to access$10500. On failure, the unmerged map is
 * saved and the message is forwarded. The Context is held weakly, so saving is skipped once it is
 * reclaimed.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback for an extra attribution lookup. The appsFlyerLib field is stored but never read here.
 */
final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib appsFlyerLib;
    private Map attributionData;
    private WeakReference contextRef;

    AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map attributionData, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        this.attributionData = attributionData;
        this.contextRef = weakReference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.attributionData.put(str, map.get(str));
        }
        saveAttribution(this.attributionData);
        AppsFlyerLib.access$10500(this.attributionData);
    }

    @Override
    public final void ˋ(String str) {
        // If the static listener is null, nothing happens here, not even the save.
        if (AppsFlyerLib.ˏॱ != null) {
            saveAttribution(this.attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    private void saveAttribution(Map<String, String> map) {
        if (this.contextRef.get() != null) {
            AppsFlyerLib.access$7700((Context) this.contextRef.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
