/*
 * Activity-facing entry point: init takes the Activity, and each lifecycle, key, result and
 * permission callback is forwarded through its own method. invoke returns a String array, and
 * onBackPressed reports whether the press was handled.
 */
package com.dc.angry.api.interfaces.platform;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.KeyEvent;

public interface IPlatformBridge {


    void init(Activity activity);

    String[] invoke(long ref, String funcName, String[] params);

    void onResume();

    void onPause();

    void onStart();

    void onRestart();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onKeyDown(int keyCode, KeyEvent event);

    void onKeyUp(int keyCode, KeyEvent event);

    boolean onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void unRef(long ref);
}
