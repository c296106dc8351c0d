/*
 * Declares how gateway payload bytes are compressed, encrypted and turned back, with each call
 * keyed by a MessageProtos compress or data-handle type. It also gives lookup of the handler
 * behind each type and the current default types, and takes its configuration as a fastjson
 * JSONObject through init.
 */
package com.dc.angry.api.interfaces.gateway

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.ICryptoHandler
import com.dianchu.chaosgateway.MessageProtos

interface IDataProcessor {

    fun init(config: JSONObject)


    /**
     * genCPub may return null, and setupSPub takes a nullable string and is declared to throw
     * ICryptoHandler.CryptException.
     */
    fun genCPub(): String?
    @Throws(ICryptoHandler.CryptException::class)
    fun setupSPub(sPub: String?)

    fun compress(compressType: MessageProtos.CompressType, data: ByteArray): ByteArray

    fun encrypt(encryptType: MessageProtos.DataHandleType, data: ByteArray): ByteArray

    fun decompress(compressType: MessageProtos.CompressType, data: ByteArray): ByteArray

    fun decrypt(encryptType: MessageProtos.DataHandleType, data: ByteArray): ByteArray

    fun getEncryptHandler(encryptType: MessageProtos.DataHandleType): ICryptoHandler?
    fun getCompressHandler(compressType: MessageProtos.CompressType): ICompressHandler?

    fun getEncryptType(): MessageProtos.DataHandleType

    fun getCompressType(): MessageProtos.CompressType
    /**
     * 网关断开链接
     * 监听设备网络切换后,释放响应的加密资源
     * */
    fun releaseEncryptRefer()
}
