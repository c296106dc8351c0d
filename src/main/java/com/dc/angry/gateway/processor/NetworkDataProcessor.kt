/*
 * Gathers crypto and compression handlers from the "net" service manager, keyed by enum name. It
 * uses the "@data_handle" config section to pick the active compression and encryption types. init
 * must run first; until then both maps are empty and the type getters return the NONE defaults.
 * Crypto calls pass this instance's hashCode, so one handler can keep separate key state per
 * processor. Each transform turns any failure, including a missing handler, into a gateway error
 * with its own code.
 */
package com.dc.angry.gateway.processor

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.interfaces.ICryptoHandler
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService.GatewayExFactory
import com.dianchu.chaosgateway.MessageProtos.CompressType
import com.dianchu.chaosgateway.MessageProtos.DataHandleType

class NetworkDataProcessor : IDataProcessor {
    private val compressHandlers = HashMap<CompressType, ICompressHandler>()
    private val cryptoHandlers = HashMap<DataHandleType, ICryptoHandler>()
    private var dataHandleConfig: JSONObject? = null

    override fun init(config: JSONObject) {
        // Both loops expect each registered key to be the exact name of an enum constant; valueOf
        // throws IllegalArgumentException otherwise, which stops init part-way through.
        val serviceMgr = ServiceFinderProxy.getServiceDispatcher().getServiceMgr("net")

        for ((key, value) in serviceMgr.from(ICryptoHandler::class.java)) {
            cryptoHandlers[DataHandleType.valueOf(key)] = value.call() as ICryptoHandler
        }
        for ((key, value) in serviceMgr.from(ICompressHandler::class.java)) {
            compressHandlers[CompressType.valueOf(key)] = value.call() as ICompressHandler
        }

        // A missing or null "@data_handle" entry leaves this null, so getCompressType and
        // getEncryptType fall back to NONE_COMPRESS and NONE_HANDLE.
        dataHandleConfig = config["@data_handle"] as JSONObject?
    }

    override fun releaseEncryptRefer() {
        // Releases the state kept under this instance's hashCode by the handler for the configured
        // encrypt type; it does nothing if no such handler is registered.
        getEncryptHandler(getEncryptType())?.release(hashCode())
    }

    override fun genCPub(): String? {
        // Key exchange always goes through the ENCRYPTION handler whatever encrypt type is
        // configured; with no such handler this returns null and setupSPub does nothing.
        return cryptoHandlers[DataHandleType.ENCRYPTION]?.getKey(hashCode())
    }

    @Throws(ICryptoHandler.CryptException::class)
    override fun setupSPub(sPub: String?) {
        cryptoHandlers[DataHandleType.ENCRYPTION]?.setKey(hashCode(), sPub)
    }

    override fun getCompressHandler(type: CompressType): ICompressHandler? {
        return compressHandlers[type]
    }

    override fun getEncryptHandler(type: DataHandleType): ICryptoHandler? {
        return cryptoHandlers[type]
    }

    override fun getCompressType(): CompressType {
        return getDataHandleConfig()?.getObject("compress_type", CompressType::class.java)
                ?: CompressType.NONE_COMPRESS
    }

    override fun getEncryptType(): DataHandleType {
        return getDataHandleConfig()?.getObject("encrypt_type", DataHandleType::class.java)
                ?: DataHandleType.NONE_HANDLE
    }

    private fun getDataHandleConfig(): JSONObject? {
        return dataHandleConfig
    }

    override fun encrypt(type: DataHandleType, data: ByteArray): ByteArray {
        try {
            // A missing handler makes !! throw, and the catch turns that into code 903 instead of
            // a bare NullPointerException; decrypt, compress and decompress use 904, 901 and 902
            // the same way.
            return getEncryptHandler(type)!!.encrypt(hashCode(), data)
        } catch (e: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 903, e.message)
        }
    }

    override fun decrypt(type: DataHandleType, data: ByteArray): ByteArray {
        try {
            return getEncryptHandler(type)!!.decrypt(hashCode(), data)
        } catch (e: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 904, e.message)
        }
    }

    override fun compress(type: CompressType, data: ByteArray): ByteArray {
        try {
            return getCompressHandler(type)!!.compress(data)
        } catch (e: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 901, e.message)
        }
    }

    override fun decompress(type: CompressType, data: ByteArray): ByteArray {
        try {
            return getCompressHandler(type)!!.decompress(data)
        } catch (e: Exception) {
            throw GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(e, 902, e.message)
        }
    }
}
