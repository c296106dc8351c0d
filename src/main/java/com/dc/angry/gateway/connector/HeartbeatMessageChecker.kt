/*
 * Tells the TCP client which incoming frames are heartbeats by parsing them as protobuf Messages
 * and reading isHeartbeat; bytes that fail to parse count as non-heartbeat.
 */
package com.dc.angry.gateway.connector

import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos
import com.vilyever.socketclient.DcTcpClient

internal object HeartbeatMessageChecker : DcTcpClient.HeartbeatChecker {
    override fun check(bs: ByteArray): Boolean {
        try {
            val message = MessageProtos.Message.parseFrom(bs)
            val isHB = message.isHeartbeat
            if (isHB)
                Agl.lm("--网络--连接--心跳包--")
            return isHB
        } catch (e: Exception) {
            return false
        }
    }
}
