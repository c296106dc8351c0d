/*
 * Hosts the Unity player as the activity's content view and forwards Android lifecycle,
 * activity-result, permission, new-intent and back-press callbacks to a UnityBridge. invoke, unref
 * and consume are public entry points that pass straight through to the bridge. Input, memory,
 * focus and configuration events go to the player only. The bridge is initialised at the end of
 * onCreate, after the player view exists, so later callbacks reach an initialised bridge.
 */
package com.dc.angry.env;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.dc.angry.api.interfaces.platform.IPlatformBridge;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

	protected UnityPlayer mUnityPlayer;
	private IPlatformBridge bridge = new UnityBridge();

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature must run before setContentView, so it is placed ahead of everything
		// else in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// init receives this activity only after the player has been set as the content view and
		// given focus.
		bridge.init(this);
	}

	public String[] invoke(long callId, String method, String[] params) {
		return bridge.invoke(callId, method, params);
	}

	public void unref(long callId) {
		bridge.unRef(callId);
	}

	/**
	 * 消费投递值
	 */
	public Object consume() {
		// The cast holds because bridge is created as a UnityBridge in its initialiser and never
		// reassigned.
		return ((UnityBridge) bridge).consume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		setIntent(intent);
		bridge.onNewIntent(intent);
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		bridge.onDestroy();
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		// The bridge hears about the pause first, then the activity, then the player; onResume
		// runs in the reverse order, with the bridge last.
		bridge.onPause();
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		bridge.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		bridge.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		bridge.onStart();
		mUnityPlayer.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bridge.onStop();
		mUnityPlayer.stop();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) // 15
		{
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE key events go to the player here; single down and up events reach
		// it through onKeyDown and onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour runs only when the bridge reports it did not handle the
		// press.
		if (!bridge.onBackPressed()) {
			super.onBackPressed();
		}
	}

}
