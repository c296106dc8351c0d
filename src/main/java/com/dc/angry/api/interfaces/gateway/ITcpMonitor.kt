/*
 * A callback pair for a TCP connection opening or closing.
 */
package com.dc.angry.api.interfaces.gateway

interface ITcpMonitor {
    fun onConnected()
    fun onDisconnected()
}
