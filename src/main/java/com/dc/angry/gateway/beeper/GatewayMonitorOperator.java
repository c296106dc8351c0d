/*
 * Keeps a set of TCP connection monitors and fans connect and disconnect events out to them,
 * logging each one. Because it is a HashSet, adding the same monitor twice has no effect and
 * notification order is not defined.
 */
package com.dc.angry.gateway.beeper;

import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;

public class GatewayMonitorOperator {
  private Set<IGatewayTcpMonitor> monitors = new HashSet<>();

  public void addMonitor(IGatewayTcpMonitor monitor) {
    monitors.add(monitor);
  }

  public void removeMonitor(IGatewayTcpMonitor monitor) {
    monitors.remove(monitor);
  }

  public void clear() {
    monitors.clear();
  }

  public void connected() {

    // Iterates over a copy so a monitor may add or remove monitors inside its callback; each call
    // is wrapped so one throwing monitor does not stop the rest.
    for (IGatewayTcpMonitor monitor : snapshotMonitors()) {
      if (shouldNotify(monitor)) {
        try {
          Agl.d("[GatewayMonitor]", monitor.toString());
          monitor.onConnected();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    Agl.d("[GatewayMonitor]", "connected");
  }

  public void notifyDisconnected() {

    for (IGatewayTcpMonitor monitor : snapshotMonitors()) {
      if (shouldNotify(monitor)) {
        try {
          Agl.d("[GatewayMonitor]", monitor.toString());
          monitor.onDisconnected();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    Agl.d("[GatewayMonitor]", "disConnected");
  }

  private Set<IGatewayTcpMonitor> snapshotMonitors() {
    return new HashSet<>(monitors);
  }

  /**
   * Returns true for every monitor, so all registered monitors are notified.
   */
  private boolean shouldNotify(IGatewayTcpMonitor monitor) {
    return true;
  }
}
