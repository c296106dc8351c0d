package com.dc.angry.utils.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.utils.sp.PreferKey;
import com.dc.angry.utils.sp.PreferManager;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息工具类
 */
public final class DeviceUtil {

    /**
     * Type stored with an id that this class generated.
     */
    private static final String TYPE_UUID = "uuid";

    private DeviceUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The whole asset file as UTF-8 text, or null when it cannot be read.
     */
    public static String readAssets(Context context, String fileName) {
        try {
            // readInputStreamToBytes closes the asset stream itself, on success and on failure, so
            // nothing is left open here.
            byte[] bytes = FileIOUtils.readInputStreamToBytes(context.getAssets().open(fileName));
            // A failed read gives null, not "", so callers must check for null.
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The DC device id: the one kept in the device preferences (see getCachedUUID).
     */
    public static String getDeviceId() {
        return getCachedUUID();
    }

    /**
     * Stores the id and its type in the device preferences, replacing any earlier id.
     */
    public static void cacheDeviceId(String id, String type) {
        PreferManager.useDevice().set(PreferKey.Device.DEVICE_ID, id);
        PreferManager.useDevice().set(PreferKey.Device.DEVICE_ID_TYPE, type);
    }

    /**
     * The id kept in the device preferences. The first call on a device without one generates a
     * random UUID and keeps it, so the id stays the same from then on.
     */
    public static synchronized String getCachedUUID() {
        // The "" default sends a missing key and a stored empty id down the same path, so an empty
        // id is replaced too. The class lock stops two first calls from each making a UUID and
        // storing different ones.
        String id = PreferManager.useDevice().get(PreferKey.Device.DEVICE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            // The "uuid" type lets a reader tell a generated id from one stored through
            // cacheDeviceId.
            cacheDeviceId(id, TYPE_UUID);
        }
        return id;
    }

    /**
     * The hardware address of wlan0 as lower-case "aa:bb:cc:dd:ee:ff", or "" when the system does
     * not give it.
     */
    public static String getMacAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) return "";
            for (NetworkInterface ni : Collections.list(interfaces)) {
                // Only the first interface named wlan0 decides the result, even when it has no
                // address.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) continue;
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // Formatting a byte with %02x treats it as unsigned, e.g. -85 gives "ab" and
                    // 10 gives "0a".
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A new JSON object with the basic device fields; callers add their own fields to it.
     */
    public static JSONObject packetDeviceInfo() {
        // Each call makes a new object, so fields one caller adds never show up for another.
        JSONObject info = new JSONObject();
        info.put("device_id", getDeviceId());
        info.put("device_type", Build.MODEL);
        info.put("device_os", "Android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("mac", getMacAddress());
        // true asks for an IPv4 address; "" when there is none.
        info.put("ip", NetworkUtils.getIPAddress(true));
        // The enum's name goes out as text, e.g. "NETWORK_WIFI", so renaming a constant changes
        // this field.
        info.put("net_type", NetworkUtils.getNetworkType().name());
        return info;
    }
}
