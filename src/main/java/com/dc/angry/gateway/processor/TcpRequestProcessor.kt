/*
 * Sends one gateway request over the TCP connector and converts the reply into a gateway response.
 * request() runs a fixed chain: build a RequestInfo with filtered, signed and tokened headers,
 * wrap it in a NetEntireContext with the router's host and port, then in handleResponse start a
 * network log, send through the connector, copy the protocol message into the context, decrypt and
 * decompress, close the log and check the gateway code. Any failure is logged against the
 * context's uniqueKey and surfaced as a GatewayEx. The user and backend-log services are looked up
 * on first use and cached in fields.
 */
package com.dc.angry.gateway.processor

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Base64

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.aop.ano.MonitorField
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.api.service.internal.IUserService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRequestProcessor
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.RequestInfo
import com.dc.angry.gateway.bean.ResponseInfo
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.EncryptUtils
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.NetworkUtils
import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * TCP 请求处理
 */
class TcpRequestProcessor(
    private val connector: IGatewayTcpConnector
) : IRequestProcessor {

    /**
     * Holds the JSON form of the most recent context, written before sending and again in
     * checkRespond; it is one field shared by every request on this processor, so it reflects
     * whichever request wrote last.
     */
    @MonitorField
    private var jsonCache: JSONObject? = null

    private var userService: IUserService? = null
    private var backendLogService: IBackendLogService? = null

    /**
     * Errors from any stage, including handleResponse after its own logging, reach toGatewayError,
     * so callers only see GatewayEx failures.
     */
    override fun request(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo> {
        return Tasker.just(buildRequestInfo(info))
            .map {
                createContext(it)
            }
            .taskMap {
                handleResponse(it)
            }
            .map {
                buildRespondInfo(it)
            }
            .doOnError {
                toGatewayError(it)
            }
            .toTask()
    }

    private fun toGatewayError(e: Throwable): ITask<IGatewayService.GatewayRespondInfo> {
        // Exceptions that are already GatewayEx pass through unchanged, which keeps the specific
        // code thrown by checkRespond; anything else is wrapped as SG_GATEWAY_UNKNOWN.
        val fe = if (e is IGatewayService.GatewayEx) e else IGatewayService.GatewayExFactory.SG_GATEWAY_UNKNOWN.create(e)
        return Tasker.error(fe)
    }

    /**
     * Order matters: the response must be copied into rspInfo before decoding, and the log is
     * closed before checkRespond so a rejected gateway code is still recorded with isSuccess set
     * from isRespondOK.
     */
    private fun handleResponse(context: NetEntireContext): ITask<NetEntireContext> {
        return Tasker.empty<Unit>()
            .map {
                // 启动网络记录器
                startNetworkLog(context)
            }.map {
                // 缓存 json 结构
                cacheJsonObject(context)
            }.taskMap {
                // 网络请求逻辑
                connector.transform(context)
            }.map { response ->
                // 解析协议数据
                applyResponseMessage(context, response)
            }.map {
                // 解密返回数据
                decodeResponseData(context)
            }.map {
                // 终止网络记录器
                finishNetworkLog(context)
            }.map {
                // 检查返回数据
                checkRespond(context)
            }
            .doOnError {
                // 错误处理
                handleError(it, context)
            }
            .toTask()
    }

    private fun handleError(
        error: Throwable,
        context: NetEntireContext
    ): ITask<NetEntireContext> {
        // Builds a task from the logging block and turns it into a failure carrying the original
        // error, so the chain stays failed after the log entry is marked unsuccessful.
        return Tasker.just(Func0 {
            // 网络记录器汇报错误
            val logInfo = getBackendLogService().networkDetector.getLogInfo("${context.uniqueKey}")
            // One-way requests and contexts without a started log entry skip error reporting.
            if (logInfo != null && !context.reqInfo.isOneWay) {
                logInfo.net_error_stack = ExHandleUtils.exMsg(error)
                logInfo.isSuccess = false
                getBackendLogService().networkDetector.end("${context.uniqueKey}")
            }
        })
            .toError<NetEntireContext>(error)
            .toTask()
    }

    private fun checkRespond(context: NetEntireContext): NetEntireContext {
        if (context.rspInfo.isOneWay) {
            // one-way requests do not check response data
            return context
        }

        // Refreshes the cached JSON with the response included, replacing the snapshot taken
        // before sending.
        jsonCache = context.toJsonObject()
        Agl.d(Func0 { Tuple2<String, Array<Any>>("(checkResponse) %s", arrayOf(context.toJsonString())) })

        // 网关数据检查
        if (!context.isRespondOK) {
            // gwCode is converted to an integer before the match, so it is expected to be numeric;
            // for example "231" throws SG_GATEWAY_TOKEN_ERROR with 231, while "500" falls to
            // SG_GATEWAY_REQUEST_ERROR.
            val intCode = context.gwCode.toInt()
            when (context.gwCode) {
                "100", "101", "237", "250", "251", "252", "253", "254", "255", "256", "259", "260" -> {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(intCode)
                }

                "230", "231", "232", "233" -> {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_TOKEN_ERROR.create(intCode)
                }

                "102" -> {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_IP_BANNED.create(intCode)
                }

                else -> {
                    throw IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(intCode)
                }
            }
        }
        return context
    }

    private fun finishNetworkLog(context: NetEntireContext) {
        if (context.rspInfo.isOneWay) {
            return
        }
        // Nothing is recorded when the detector has no entry for this key, such as for the sdkerr
        // path that startNetworkLog skips.
        getBackendLogService().networkDetector.getLogInfo("${context.uniqueKey}")?.apply {
            rsp_compress = context.rspInfo.compressMethod.name
            rsp_crypt = context.rspInfo.dataHandleType.name
            setNetworkContext(context.toJsonString())
            isSuccess = context.isRespondOK
            getBackendLogService().networkDetector.end("${context.uniqueKey}")
        }
    }

    private fun decodeResponseData(context: NetEntireContext) {
        if (EmptyUtil.isEmpty(context.rspInfo.data)) return
        if (context.rspInfo.isOneWay) return

        with(connector.getDataProcessor()) {
            // Decryption runs before decompression, the reverse of how a body is compressed then
            // encrypted; empty data and one-way replies are left as received.
            context.rspInfo.data = decrypt(context.rspInfo.dataHandleType, context.rspInfo.data!!)
            context.rspInfo.data = decompress(context.rspInfo.compressMethod, context.rspInfo.data!!)
        }
    }

    private fun applyResponseMessage(context: NetEntireContext, response: MessageProtos.Message) {
        // Replaces rspInfo entirely, so later steps read only what the protocol message carried.
        context.rspInfo = ResponseInfo().apply {
            compressMethod = response.compress
            dataHandleType = response.datahandle
            data = response.body.toByteArray()
            header = response.metadataMap
            isOneWay = response.isOneway
        }
    }

    private fun cacheJsonObject(context: NetEntireContext) {
        jsonCache = context.toJsonObject()
    }

    @SuppressLint("MissingPermission")
    private fun startNetworkLog(context: NetEntireContext) {
        // The sdkerr path is never logged.
        if ("sdkerr" == context.reqInfo.servicePath) return
        val networkLogInfo = IBackendLogService.NetworkLogInfo()
        networkLogInfo.run {
            req_ip = NetworkUtils.getIPAddress(true)
            req_path = context.reqInfo.servicePath
            req_net_type = NetworkUtils.getNetworkType().name
            req_host = context.host
            req_port = "${context.port}"
            req_gwkey = connector.getGwKey()
            req_compress = context.reqInfo.compressMethod.name
            req_crypt = context.reqInfo.dataHandleType.name
            setNetworkContext(context.toJsonString())
        }
        getBackendLogService().networkDetector.start("${context.uniqueKey}", networkLogInfo)
    }

    /**
     * A token carried by the response updates the stored session token before the body is
     * returned, so the next request's Gw-Token uses it.
     */
    private fun buildRespondInfo(context: NetEntireContext): IGatewayService.GatewayRespondInfo {
        if (context.hasToken()) {
            getUserService().updateSessionToken(context.token)
        }
        return IGatewayService.GatewayRespondInfo().apply {
            header.putAll(context.rspInfo.header)
            // The bytes become a String in the platform default charset; a reply with null data
            // fails here.
            body = String(context.rspInfo.data!!)
        }
    }

    private fun createContext(info: RequestInfo): NetEntireContext {
        // Every context from this processor receives the same hash code of the processor instance.
        return NetEntireContext(this.hashCode()).apply {
            reqInfo = info
            port = connector.getRouterManager().getPort()
            host = connector.getRouterManager().getHost()
        }
    }

    private fun buildRequestInfo(info: IGatewayService.GatewayRequestInfo): RequestInfo {
        // A null servicePath is normalised to empty on the caller's object, so signing and the
        // request both use the same non-null path.
        if (info.servicePath == null) info.servicePath = ""
        return RequestInfo().apply {
            fillHeaders(this, info)
            connector.getDataProcessor().apply {
                compressMethod = getCompressType()
                dataHandleType = getEncryptType()
            }
            servicePath = info.servicePath
            httpPath = info.httpPath
            data = info.bodyByte
            isOneWay = info.isOneWay
        }
    }

    private fun fillHeaders(
        req: RequestInfo,
        info: IGatewayService.GatewayRequestInfo
    ) {
        req.header = HashMap()
        for ((key, value) in info.header) {
            // Headers with null or empty values are dropped from the outgoing request but still
            // take part in signRequest, which reads info.header directly.
            if (!TextUtils.isEmpty(value)) {
                req.header[key] = value
            }
        }
        if (info.isSign) {
            req.header["Gw-Sign"] = signRequest(info)
        }
        // ignoreGwToken suppresses the token even when a session exists.
        if (getUserService().sessionToken != null && !info.ignoreGwToken) {
            req.header["Gw-Token"] = getUserService().sessionToken
        }
        // The nonce is the timestamp and cached device UUID joined by @, so it changes with each
        // call.
        req.header["Gw-Nonce"] =
            "${DateUtil.timestamp(false)}@${DeviceUtil.getCachedUUID()}"
    }

    /**
     * Builds the string to sign as POST, the lowercase MD5 hex of the body, application/json, then
     * each header whose name starts with GW in any case, lowercased and sorted as name:value, and
     * finally servicePath. With headers Gw-Appid=7, gw-a=x and Other=y the header lines are gw-a:x
     * then gw-appid:7.
     */
    private fun signRequest(info: IGatewayService.GatewayRequestInfo): String {
        val httpStyle = StringBuilder().apply {
            append("POST\n")
            append(EncryptUtils.encryptMD5ToString(info.bodyByte).lowercase(Locale.US) + "\n")
            append("application/json\n")
        }

        val sortHeader: MutableList<String> = ArrayList()
        val dataMap = HashMap<String, String>()
        for ((key, value) in info.header) {
            // Two keys that differ only in case produce the same lowercased name twice, and both
            // lines then carry the value stored last.
            if (key.startsWith("GW", true)) {
                sortHeader.add(key.lowercase(Locale.US))
                dataMap[key.lowercase(Locale.US)] = value
            }
        }

        sortHeader.sort()
        for (e in sortHeader) {
            httpStyle.append("$e:${dataMap[e]}\n")
        }

        httpStyle.append(info.servicePath)

        val data = httpStyle.toString().toByteArray()
        // HMAC-SHA1 over the UTF-8 bytes of the string; Base64.DEFAULT adds line breaks and a
        // trailing newline, which stay in the header value.
        val encodeSign = Base64.encode(EncryptUtils.encryptHmacSHA1(data, "GW_SIGN_KEY_PLACEHOLDER".toByteArray()), Base64.DEFAULT)

        return String(encodeSign)
    }

    /**
     * The lookup is retried only while the cached value is null; a null result from the finder
     * makes the !! throw.
     */
    private fun getUserService(): IUserService {
        if (userService == null) {
            userService = ServiceFinderProxy.findService(IUserService::class.java)
        }
        return userService!!
    }

    private fun getBackendLogService(): IBackendLogService {
        if (backendLogService == null) {
            backendLogService = (ServiceFinderProxy.findService(IBackendLogService::class.java))
        }
        return backendLogService!!
    }
}
