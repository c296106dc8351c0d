/*
 * An open adapter whose four DcTcpClient send-status callbacks do nothing, so subclasses override
 * only the ones they need.
 */
package com.dc.angry.gateway.bean

import com.vilyever.socketclient.DcTcpClient

open class TcpSendStatusAdapter : DcTcpClient.SendStatusListener {
    override fun onSendBegin() {
    }

    override fun onSendInProgress() {
    }

    override fun onSendEnd() {
    }

    override fun onSendCancel() {
    }

}
