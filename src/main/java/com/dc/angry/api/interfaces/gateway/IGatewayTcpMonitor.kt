/*
 * A gateway-specific TCP monitor with an open default whose two callbacks do nothing, for
 * subclasses to override.
 */
package com.dc.angry.api.interfaces.gateway

interface IGatewayTcpMonitor : ITcpMonitor {

    open class DefaultGatewayTcpMonitor : IGatewayTcpMonitor {
        override fun onConnected() {

        }

        override fun onDisconnected() {}
    }

}
