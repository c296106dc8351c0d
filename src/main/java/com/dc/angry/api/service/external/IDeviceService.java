/*
 * Contract for device and environment queries and actions: device, OS, locale and network details,
 * device ids, storage and permission checks, clipboard access, memory and CPU readings, notch and
 * safe-area data, bar hiding, and app exit or relaunch. Most calls return their values directly.
 * The permission request reports its result through a callback instead.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.base.apt.ano.EngineApi;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;

import java.util.List;

@EngineApi(nameUsing = "DeviceService")
public interface IDeviceService {
    String getDeviceType();

    String getOsVersion();

    String getDeviceCountryCode();

    String getDeviceLanguage();

    /**
     * Deprecated and hidden, together with its setter; getDcDeviceId is the other device id
     * accessor.
     */
    @Deprecated
    @Hide
    String getEngineDeviceId();

    @Deprecated
    @Hide
    void setEngineDeviceId(String deviceId);

    String getDcDeviceId();

    String getDeviceOs();

    boolean isGDPRPermissionRequired();

    String getNetworkType();

    String getNetworkCode();

    boolean isStorageEnough(long size);

    /**
     * The result arrives through the granted callback, not as a return value.
     */
    void requestPermission(List<String> permissions, Action1<Boolean> granted);

    boolean isPermissionGranted(List<String> permissions);

    void exit();

    void relaunchApplication();

    void setMemoryWarningMonitor(Action0 monitor);

    void copyClipboard(String text);

    String pasteClipboard();

    DcMemory getCurrentMemory();

    long getCPUMaxFrequency();

    long getCPUMinFrequency();

    boolean isNotchScreen();

    SafeRectArea getSafeRectArea();

    void hideBar();

    /**
     * Memory readings are stored as float values.
     */
    class DcMemory {
        public float totalMemory;
        public float uniqueMemory;
    }

    class SafeRectArea {
        public int left;
        public int right;
        public int top;
        public int bottom;

        /**
         * Arguments go in left, right, top, bottom order, not the left, top, right, bottom order
         * many rectangle types use.
         */
        public SafeRectArea(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
