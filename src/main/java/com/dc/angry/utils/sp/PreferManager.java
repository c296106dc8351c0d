/*
 * Stores and reads typed values in encrypted SharedPreferences files through RxSharedPreferences
 * wrappers. getPreferenceXml builds a wrapper over a SecurePreferences instance the first time a
 * file name is requested and keeps it in refMap. useDefault, useDevice and useEvents hand the
 * wrapper for one of three fixed files to a new PrefBuild, and set, get and remove are shortcuts
 * on the default file. The package-level setValue, getValue and removeKey choose a typed
 * Preference from the runtime class of the value they get, so they accept only String, Integer,
 * Long, Boolean and Float.
 */
package com.dc.angry.utils.sp;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dc.angry.utils.common.Utils;
import com.dc.angry.widget.R;
import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 操作SharedPreference的工具类
 */

public class PreferManager {

    /**
     * Private so the class is used only through its static methods.
     */
    private PreferManager() {

    }

    //所有SharedPreferences中默认的存储文件名
    private static final String DEFAULT = "dc_angry_default";
    /**
     * Names of the two other storage files; each name gives a separate preferences file.
     */
    private static final String DEVICE = "dc_angry_device";
    private static final String EVENTS = "dc_angry_events";

    /*按存储文件名缓存相应的RxSharedPreferences对象*/
    private static Map<String, RxSharedPreferences> refMap = new HashMap<>();

    private static Context getContext() {
        return Utils.getApp();
    }

    private static RxSharedPreferences getPreferenceXml(String prefName) {
        // On a miss, opens the named file through SecurePreferences with a password read from the
        // string resource R.string.Pkey, wraps it for Rx access and caches it; on a hit the cached
        // wrapper is returned.
        if (refMap.get(prefName) == null) {
            RxSharedPreferences rxSp = RxSharedPreferences.create(
                    new SecurePreferences(getContext(), getContext().getString(R.string.Pkey), prefName));
            refMap.put(prefName, rxSp);
        }
        return refMap.get(prefName);
    }

    /*
    *使用默认的Preferences
     */
    public static <T> PrefBuild<T> useDefault() {
        // Each call returns a new builder, but all builders for the default file share one cached
        // wrapper.
        return PrefBuild.<T>create().ref(getPreferenceXml(DEFAULT));
    }

    /*
    *使用关于设备信息的Preference
     */
    public static <T> PrefBuild<T> useDevice() {
        return PrefBuild.<T>create().ref(getPreferenceXml(DEVICE));
    }

    public static <T> PrefBuild<T> useEvents() {
        return PrefBuild.<T>create().ref(getPreferenceXml(EVENTS));
    }
    /*
    *可以省略创建PreferBuilder的过程，直接使用默认的xml存储文件
     */

    public static <T> void set(String key, T value) {
        useDefault().set(key, value);
    }

    //直接从默认的SharedPreferences获取信息
    public static <T> T get(String key, T defaultValue) {
        return useDefault().get(key, defaultValue);
    }

    //直接从默认的SharedPreferences删除key对应的信息
    public static <T> void remove(String key, T value) {
        useDefault().remove(key, value);
    }

    /*
     * 存储数据，如果已经存在，则会覆盖原始值
     *  */
    static <T> void setValue(RxSharedPreferences rxPrefs, String key, T value) {
        // A null value fails here with NullPointerException. A boxed value picks the branch:
        // set(key, 5) autoboxes to Integer and writes through getInteger, while a Double or a Set
        // falls through to the ClassCastException below.
        Class clz = value.getClass();
        if (clz == String.class) {
            Preference<String> entity = rxPrefs.getString(key);
            entity.set((String) value);
        } else if (clz == int.class || clz == Integer.class) {
            Preference<Integer> entity = rxPrefs.getInteger(key);
            entity.set((Integer) value);
        } else if (clz == long.class || clz == Long.class) {
            Preference<Long> entity = rxPrefs.getLong(key);
            entity.set((Long) value);
        } else if (clz == boolean.class || clz == Boolean.class) {
            Preference<Boolean> entity = rxPrefs.getBoolean(key);
            entity.set((Boolean) value);
        } else if (clz == float.class || clz == Float.class) {
            Preference<Float> entity = rxPrefs.getFloat(key);
            entity.set((Float) value);
        } else {
            throw new ClassCastException("PreferManager can't find the type of value to set");
        }
    }

    /*
   * 根据key，获取数据，defaultValue不能为空
    * 理由可以根据defaultValue获取实例化that Object type
    *  */
    static <T> T getValue(RxSharedPreferences rxPrefs, String key, @NonNull T defaultValue) {
        // defaultValue both picks the typed preference and is returned when the key is absent; for
        // example getValue(prefs, "login_type", 0) takes the Integer branch and yields the stored
        // number or 0.
        Class clz = defaultValue.getClass();

        if (clz == String.class) {
            Preference<String> entity = rxPrefs.getString(key, (String) defaultValue);
            return (T) entity.get();
        } else if (clz == int.class || clz == Integer.class) {
            Preference<Integer> entity = rxPrefs.getInteger(key, (Integer) defaultValue);
            return (T) entity.get();
        } else if (clz == long.class || clz == Long.class) {
            Preference<Long> entity = rxPrefs.getLong(key, (Long) defaultValue);
            return (T) entity.get();
        } else if (clz == boolean.class || clz == Boolean.class) {
            Preference<Boolean> entity = rxPrefs.getBoolean(key, (Boolean) defaultValue);
            return (T) entity.get();
        } else if (clz == float.class || clz == Float.class) {
            Preference<Float> entity = rxPrefs.getFloat(key, (Float) defaultValue);
            return (T) entity.get();
        } else {
            throw new ClassCastException("PreferManager can't find the type of value to retrieve");
        }
    }

    /*
*删除一个键值对
* */
    static <T> void removeKey(RxSharedPreferences rxPrefs, String key, @NonNull T defaultValue) {
        // delete removes the key whatever its stored value. defaultValue only picks the typed
        // accessor, so any value of the right type works, but it must not be null.
        Class clz = defaultValue.getClass();

        if (clz == String.class) {
            Preference<String> entity = rxPrefs.getString(key, (String) defaultValue);
            entity.delete();
        } else if (clz == int.class || clz == Integer.class) {
            Preference<Integer> entity = rxPrefs.getInteger(key, (Integer) defaultValue);
            entity.delete();
        } else if (clz == long.class || clz == Long.class) {
            Preference<Long> entity = rxPrefs.getLong(key, (Long) defaultValue);
            entity.delete();
        } else if (clz == boolean.class || clz == Boolean.class) {
            Preference<Boolean> entity = rxPrefs.getBoolean(key, (Boolean) defaultValue);
            entity.delete();
        } else if (clz == float.class || clz == Float.class) {
            Preference<Float> entity = rxPrefs.getFloat(key, (Float) defaultValue);
            entity.delete();
        } else {
            throw new ClassCastException("PreferManager can't find the type of value to delete");
        }
    }
}
