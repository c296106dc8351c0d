/*
 * A marker subtype of ITcpMonitor that adds no members.
 */
package com.dc.angry.api.interfaces.gateway

interface IPushTcpMonitor : ITcpMonitor
