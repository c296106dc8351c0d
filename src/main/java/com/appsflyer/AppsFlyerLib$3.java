package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * Callback for an extra attribution lookup. The ˋ field is stored but never read here.
 */
final class AppsFlyerLib$3 implements q.e {
    private AppsFlyerLib ˋ;
    private Map ॱ;
    private WeakReference ˊ;

    AppsFlyerLib$3(AppsFlyerLib appsFlyerLib, Map attributionData, WeakReference weakReference) {
        this.ˋ = appsFlyerLib;
        this.ॱ = attributionData;
        this.ˊ = weakReference;
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        for (String str : map.keySet()) {
            this.ॱ.put(str, map.get(str));
        }
        ˎ(this.ॱ);
        AppsFlyerLib.access$10500(this.ॱ);
    }

    @Override
    public final void ˋ(String str) {
        // With no listener registered, a failure is dropped and nothing is persisted.
        if (AppsFlyerLib.ˏॱ != null) {
            ˎ(this.ॱ);
            AppsFlyerLib.ˏॱ.onAttributionFailure(str);
        }
    }

    private void ˎ(Map<String, String> map) {
        // The context is held weakly, so once it has been collected the map is simply not saved.
        if (this.ˊ.get() != null) {
            AppsFlyerLib.access$7700((Context) this.ˊ.get(), "deeplinkAttribution", new JSONObject(map).toString());
        }
    }
}
