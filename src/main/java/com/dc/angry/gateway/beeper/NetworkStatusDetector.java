/*
 * Passes Android connectivity broadcasts on to the gateway's inner service. onStart hooks the app
 * lifecycle so the receiver registers itself on the activity at OnCreate and unregisters at
 * OnDestroy. Between those events, each connectivity-change broadcast becomes onNetworkConnected
 * or onNetworkDisconnect, depending on NetworkUtils.isConnected.
 */
package com.dc.angry.gateway.beeper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.utils.common.NetworkUtils;

public class NetworkStatusDetector extends BroadcastReceiver {
  @Override
  @SuppressLint("MissingPermission")
  public void onReceive(Context context, Intent intent) {
    // Any other action is ignored, and the connection state is read fresh from NetworkUtils on
    // each broadcast rather than taken from the intent.
    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
      if (!NetworkUtils.isConnected()) {
        getInnerService().onNetworkDisconnect();
      } else {
        getInnerService().onNetworkConnected();
      }
    }
  }

  /**
   * Nothing is registered until an OnCreate event reaches the callback set here;
   * unregisterReceiver at OnDestroy expects that registration to have happened, as Android throws
   * IllegalArgumentException for a receiver that is not registered.
   */
  public void onStart() {
    getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, args -> {
      registerConnectivityReceiver(args);
    });
    getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnDestroy, args -> {
      unregisterConnectivityReceiver(args);
    });
  }

  private void registerConnectivityReceiver(Object[] args) {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    getAndroidService().getActivity().registerReceiver(this, filter);
  }

  private void unregisterConnectivityReceiver(Object[] args) {
    getAndroidService().getActivity().unregisterReceiver(this);
  }

  private IAndroidService mAndroidService;
  private IGatewayInnerService innerService;

  /**
   * Both services are looked up on first use and cached in their fields for later calls.
   */
  private IAndroidService getAndroidService() {
    if (mAndroidService == null) {
      mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
    }
    return mAndroidService;
  }

  private IGatewayInnerService getInnerService() {
    if (innerService == null) {
      innerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
    }
    return innerService;
  }
}
