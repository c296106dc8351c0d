// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which is not
// available on this host. It is a plain FrameLayout: the engine side of this host is the program
// that calls UnityPlayerActivity.invoke/unref/consume, so the lifecycle calls below have no engine
// to forward to. Only the members that UnityPlayerActivity calls are here.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
        // The activity calls requestFocus() on this view right after setContentView.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void quit() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * Key and motion events both arrive here. There is no engine to consume them, so every event
     * is reported as not handled.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
