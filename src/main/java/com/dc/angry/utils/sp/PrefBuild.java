package com.dc.angry.utils.sp;

import com.f2prateek.rx.preferences2.RxSharedPreferences;

/**
 * Binds one RxSharedPreferences file for PreferManager. The methods are generic on their own, so
 * one PrefBuild reads and writes values of any supported type; the class parameter only carries
 * PreferManager's call style.
 */
public class PrefBuild<T> {

    private RxSharedPreferences rxPrefs;

    /**
     * The constructor is private, so create is the only way to get one.
     */
    private PrefBuild() {
    }

    static <T> PrefBuild<T> create() {
        return new PrefBuild<>();
    }

    /**
     * Returns this so create().ref(prefs) chains. rxPrefs stays null until this is called.
     */
    PrefBuild<T> ref(RxSharedPreferences rxPrefs) {
        this.rxPrefs = rxPrefs;
        return this;
    }

    /**
     * The stored value of key, or defaultValue when absent; the class of defaultValue picks the
     * type (see PreferManager.getValue).
     */
    public <V> V get(String key, V defaultValue) {
        // Reads the file bound by ref.
        return PreferManager.getValue(rxPrefs, key, defaultValue);
    }

    public <V> void set(String key, V value) {
        PreferManager.setValue(rxPrefs, key, value);
    }

    public <V> void remove(String key, V value) {
        PreferManager.removeKey(rxPrefs, key, value);
    }
}
