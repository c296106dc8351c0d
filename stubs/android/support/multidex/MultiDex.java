// Stand-in for the support library's android.support.multidex.MultiDex (not on Maven Central).
// On this host every class is on one class path, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
