/*
 * Connects the Unity host activity to the platform bridge: it creates one engine platform, hands
 * it to the base class during init, and lets the activity pull values delivered to that platform
 * through consume.
 */
package com.dc.angry.env;

import android.app.Activity;

import com.dc.angry.api.abs.AbsEnginePlatform;
import com.dc.angry.api.abs.AbsPlatformBridge;
import com.dc.angry.api.interfaces.platform.IEnginePlatform;

public class UnityBridge extends AbsPlatformBridge {

    private IEnginePlatform platform = new UnityPlatform();

    @Override
    protected IEnginePlatform getEnginePlatform() {
        return platform;
    }

    @Override
    public void init(Activity context) {
        super.init(context);
        setEnginePlatform(platform);
    }


    /**
     * 消费投递值
     */
    Object consume() {
        return ((UnityPlatform) platform).provide();
    }

    private class UnityPlatform extends AbsEnginePlatform {
    }

}
