/*
 * A TCP connection contract where connect returns a Unit task; removeMonitor takes no argument.
 */
package com.dc.angry.api.interfaces.gateway

import com.dc.angry.base.task.ITask

import kotlin.Unit

interface ITcpConnector {
    fun connect(): ITask<Unit>
    fun disConnect()
    fun registerMonitor(monitor: ITcpMonitor)
    fun removeMonitor()
}
