/*
 * Manages one gateway TCP link. connect() lets only one attempt run at a time, builds a client
 * from the router's host and port, connects and performs a key-exchange handshake. It retries
 * connect-stage failures and, while the route is not fixed, runs region optimization once before
 * fixing it. transform() makes sure a usable link exists, compresses and encrypts the request
 * body, wraps it in a protobuf Message and parks its await in pendingAwaits under the request id.
 * The connect listener sends the first reply to the handshake and later replies to pending awaits
 * or the push service, and any disconnect fails every pending await; init() must run before
 * connect() because tcpConfig is lateinit.
 */
package com.dc.angry.gateway.connector

import android.text.TextUtils
import android.util.SparseArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.aop.ano.BaseMonitor
import com.dc.angry.api.interfaces.gateway.IDataProcessor
import com.dc.angry.api.interfaces.gateway.ITcpMonitor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IPackageInnerService
import com.dc.angry.api.service.internal.IPushInnerService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.func.Func2
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRequestProcessor
import com.dc.angry.gateway.api.IRouterManager
import com.dc.angry.gateway.bean.NetEntireContext
import com.dc.angry.gateway.bean.TcpClientConfig
import com.dc.angry.gateway.bean.TcpSendStatusAdapter
import com.dc.angry.gateway.exception.ConnectException
import com.dc.angry.gateway.exception.IgnoreException
import com.dc.angry.gateway.exception.RouterException
import com.dc.angry.gateway.processor.NetworkDataProcessor
import com.dc.angry.gateway.processor.TcpRequestProcessor
import com.dc.angry.utils.common.EmptyUtil
import com.dc.angry.utils.common.ExHandleUtils
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos
import com.google.protobuf.ByteString
import com.vilyever.socketclient.DcTcpClient
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * isMainConnector is used only to build the router manager.
 */
internal class GatewayTcpConnector(isMainConnector: Boolean) : IGatewayTcpConnector {

    /**
     * Assigned only in init(); reading it earlier throws because it is lateinit.
     */
    private lateinit var tcpConfig: TcpClientConfig
    private var routerManager: IRouterManager
    private var dataProcessor: NetworkDataProcessor
    private var monitor: ITcpMonitor? = null

    @BaseMonitor
    private val requestProcessor: TcpRequestProcessor
    /**
     * Starts from tcpConfig.fixed_route; while false, transform() rejects non-route requests with
     * 913 and a successful connect() runs region optimization, which then sets it to true.
     */
    private var fixedRoute = false
    /**
     * Replaced on each buildClientTask(), which first disconnects the previous client.
     */
    private var client: DcTcpClient? = null
    private var pushService: IPushInnerService? = null
    private var packageService: IPackageService? = null
    private var packageInnerService: IPackageInnerService? = null
    /**
     * Set only after a valid handshake reply and cleared on every disconnect; isConnectedNow() and
     * the frame routing in onResponse both depend on it.
     */
    private var handshakeDone = false
    /**
     * Set together with the 908 check when connect() starts and cleared on both the error and
     * success paths of connect(), so a second connect() fails with 908 while one is running
     * unless the caller cancels.
     */
    private var connecting = false // 连接流程进行中标记，用于防止重复连接

    init {
        routerManager = GatewayRouterManager(this, isMainConnector)
        dataProcessor = NetworkDataProcessor()
        requestProcessor = TcpRequestProcessor(this)
    }

    override fun init(tcpConfig: TcpClientConfig, netConfig: JSONObject) {
        this.tcpConfig = tcpConfig
        fixedRoute = tcpConfig.fixed_route
        dataProcessor.init(netConfig)
    }

    /**
     * appKey followed directly by the region id, with no separator between them.
     */
    override fun getGwKey(): String {
        return getPackageService().appKey + routerManager.getRegionId()
    }

    override fun getRouterManager(): IRouterManager = routerManager

    override fun getRequester(): IRequestProcessor = requestProcessor

    // 选择特定region，成功后通知监听器
    override fun chooseRegion(region: String): ITask<Unit> {
        // The monitor is told only after the region choice succeeds; on failure the error passes
        // through unchanged.
        return Tasker.from(routerManager.chooseSpecifyRegion(region))
            .map(Func1 {
                monitor?.onConnected()
                it
            })
            .toTask()
    }

    @Synchronized
    override fun connect(): ITask<Unit> {
        return Tasker.empty<Unit>()
            // 防重入(串行)
            .detect(Func2 { unit, cancel ->
                synchronized(this) {
                    if (connecting && !cancel) {
                        throw IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(908)
                    }
                    connecting = true
                }
                unit
            })
            .runOnSubThread(UIHandler.sub())
            // 连接状态检测，已连接情况下看router是否更改还是直接忽略
            .map(Func1 {
                // With a live, handshaken client and an unchanged route, IgnoreException skips to
                // the end, where IgnoreSuccessFunc turns it into success, so connect() does
                // nothing.
                if (client != null && client!!.isConnected && handshakeDone && !routerManager.isRouterChanged()) {
                    throw IgnoreException()
                }
            })
            // 根据router构造client
            .taskMap(Func1 { buildClientTask() })
            //  创建连接并等待握手
            .hookMap(Action2 { client: DcTcpClient, await: IAwait<Unit> ->
                val connectAwait = ConnectAwaitCache<Unit>()
                // Fires when onConnected has not arrived within connect_timeout ms; the shared
                // single-slot cache means only one of this timer, the handshake reply or a send
                // failure completes the await.
                val connectTimeoutTask = object : ThreadUtils.SimpleTask<Any>() {
                    override fun exec() {
                        if (connectAwait.empty()) return
                        Agl.lm("--网络--连接--超时--")
                        client.disconnect()
                        connectAwait.pollAwait()?.onError(ConnectException(907))
                    }
                }
                // Started only after onConnected; it reuses connect_timeout as the limit for the
                // handshake reply and fails with 912.
                val requestTimeoutTask = object : ThreadUtils.SimpleTask<Any>() {
                    override fun exec() {
                        if (connectAwait.empty()) return
                        Agl.lm("--网络--发送--超时--")
                        client.disconnect()
                        connectAwait.pollAwait()
                            ?.onError(ConnectException(912))
                    }
                }
                // Must be filled before client.connect(), or the callbacks would see an empty
                // cache and ignore the connection.
                connectAwait.setAwait(await)
                ThreadUtils.executeByCachedWithDelay(
                    connectTimeoutTask,
                    tcpConfig.connect_timeout,
                    TimeUnit.MILLISECONDS
                )
                client.connect(object : DcTcpClient.ConnectStatusListener {
                    override fun onResponse(bs: ByteArray?) {
                        if (bs == null) {
                            Agl.e("--- client respond is null ---")
                            return
                        }

                        if (!connectAwait.empty()) { // 控制不会再执行超时任务
                            requestTimeoutTask.cancel()
                            // A non-empty cache means this is the first reply after connecting, so
                            // it is treated as the handshake answer.
                            handleHandshakeResponse(client, connectAwait.pollAwait()!!, bs)
                            return
                        }

                        // Frames arriving after a failed handshake, or after the cache was drained
                        // by a timeout, are dropped.
                        if (handshakeDone) handleMessage(bs)
                    }

                    override fun onConnected() {
                        if (connectAwait.empty()) return
                        // Stops the connect timer before the handshake is sent so it cannot
                        // disconnect a link that is already up.
                        connectTimeoutTask.cancel()
                        sendHandshake(client, connectAwait)
                        ThreadUtils.executeByCachedWithDelay(
                            requestTimeoutTask,
                            tcpConfig.connect_timeout,
                            TimeUnit.MILLISECONDS
                        )
                    }

                    override fun onDisconnected(disconnectedEvent: DcTcpClient.DisconnectedEvent) {
                        handleDisconnected(disconnectedEvent)
                    }
                })
            })
            // 重连(仅连接阶段重连)
            .retryWhen(Func2 { th: Throwable, count: Int ->
                if (th is ConnectException && count < tcpConfig.retry_time) {
                    // Only ConnectException (907 or 912 from the timers above) is retried, while
                    // count stays below retry_time; handshake errors and router errors fail at
                    // once.
                    Tasker.success(Unit)
                } else {
                    Tasker.error(th)
                }
            })
            // 选路
            .repeatWithReset(
                Func1 {
                    // A fixed route ends this step with IgnoreException, which the next doOnError
                    // turns into success.
                    if (fixedRoute)
                        Tasker.error<Unit>(IgnoreException())
                    else {
                        // Otherwise the region is optimized; success fixes the route so a later
                        // pass takes the branch above, and failure drops the client and passes the
                        // error on.
                        Tasker.from(routerManager.optimizeRegion())
                            .map(Func1 {
                                // 选路完成后固定路由
                                fixedRoute = true
                            })
                            .doOnError(Func1 {
                                client?.disconnect()
                                Tasker.error<Unit>(it)
                            })
                            .toTask()
                    }
                }
            )
            // 忽略错误
            .doOnError(IgnoreException::class.java, IgnoreSuccessFunc)
            // 统一错误
            .doOnError(Func1 {
                // 解锁
                connecting = false
                // Every error that is not ignored is rewrapped as SG_GATEWAY_DISCONNECT carrying
                // the original code where one exists, for example a 907 ConnectException keeps
                // 907; other errors get a null code.
                Agl.logCode(ExHandleUtils.exMsg(it))
                val plugin =
                    when (it) {
                        is IGatewayService.GatewayEx -> it.pluginCode
                        is ConnectException -> it.code
                        is RouterException -> it.code
                        else -> null
                    }
                Tasker.error<Unit>(
                    IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(
                        plugin
                    )
                )
            })
            // 状态正常返回
            .map(Func1 { connecting = false })
            .toTask()
    }

    /**
     * One-way frames go to the push service and are dropped if none is found; other frames
     * complete the await registered under message.id, and unknown or timed-out ids are dropped
     * because takeAwait returns null.
     */
    private fun handleMessage(bs: ByteArray) {
        val message = MessageProtos.Message.parseFrom(bs)
        if (message.isOneway) {
            val service = getPushService()
            service?.handlePushRespond(message)
        } else {
            takeAwait(message.id)?.onSuccess(message)
        }
    }

    /**
     * The handshake always uses id 1 and carries the client public key and appKey; the server key
     * comes back in the reply's Gw-Spub metadata.
     */
    private fun sendHandshake(client: DcTcpClient, cache: ConnectAwaitCache<Unit>) {
        val handshake = MessageProtos.Message.newBuilder()
            .setId(1)
            .setType(MessageProtos.MessageType.REQ)
            .setCompress(MessageProtos.CompressType.NONE_COMPRESS)
            .setDatahandle(MessageProtos.DataHandleType.NONE_HANDLE)
            .putMetadata("Gw-Cpub", dataProcessor.genCPub())
            .putMetadata("Gw-Key", getPackageService().appKey)
            .build()

        Agl.d {
            val msg =
                "host:%s\n" +
                        "port:%s\n" +
                        handshake.toString()
            val arg = arrayOf(routerManager.getHost(), routerManager.getPort())
            Tuple2(msg, arg)
        }

        // A send failure disconnects and fails the connect await directly instead of waiting for
        // the reply timer.
        try {
            client.send(handshake.toByteArray())
        } catch (e: Exception) {
            client.disconnect()
            cache.pollAwait()?.onError(e)
        }
    }

    private fun handleHandshakeResponse(client: DcTcpClient, await: IAwait<Unit>, bs: ByteArray) {
        try {
            val message = MessageProtos.Message.parseFrom(bs)
            val spub = message.metadataMap["Gw-Spub"]
            // Any failure while parsing the reply or applying the server key fails the handshake
            // and drops the connection instead of leaving a half-set-up link.
            dataProcessor.setupSPub(spub)
            Agl.lm("--网络--连接--成功--")
            // handshakeDone is set before the await succeeds, so isConnectedNow() is already true
            // when connect() completes.
            handshakeDone = true
            routerManager.connected()
            await.onSuccess(Unit)
        } catch (e: Exception) {
            client.disconnect()
            await.onError(e)
        }
    }

    /**
     * Releases the data processor's encryption resources when the connector is garbage-collected.
     */
    protected fun finalize() {
        Agl.d("finalize tcp connector obj: " + this.hashCode())
        dataProcessor.releaseEncryptRefer()
    }

    /**
     * Every disconnect, manual or not, fails all pending requests with 911; only disconnects that
     * are not manual notify the monitor.
     */
    private fun handleDisconnected(event: DcTcpClient.DisconnectedEvent) {
        handshakeDone = false
        failPendingAwaits()
        if (event.isManualDisconnect) {
            Agl.lm("--手动--断开--TCP--: %s", event.reason)
            return
        }
        monitor?.onDisconnected()
        Agl.lm("--网关--断开--TCP--: %s", event.reason)
    }

    /**
     * Notifies the monitor directly, even when no client exists.
     */
    override fun disConnect() {
        client?.disconnect()
        monitor?.onDisconnected()
    }

    override fun registerMonitor(monitor: ITcpMonitor) {
        this.monitor = monitor
    }

    override fun removeMonitor() {
        monitor = null
    }

    /**
     * Wraps connect() so the monitor hears onConnected on success and onDisconnected on any
     * failure, and the error still reaches the caller.
     */
    override fun start(): ITask<Unit> {
        return Tasker.from(connect())
            .map(Func1 {
                monitor?.onConnected()
                Unit
            })
            .doOnError(Func1 {
                monitor?.onDisconnected()
                Tasker.error<Unit>(it)
            })
            .toTask()
    }

    /**
     * Returns an empty string when resolution fails, and that string is then passed on as the
     * client address.
     */
    private fun resolveHost(host: String): String {
        try {
            return InetAddress.getByName(host).hostAddress
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    private fun buildClientTask(): ITask<DcTcpClient> {
        // Any previous client is disconnected before a new one is built from the current route.
        client?.disconnect()

        return Tasker.from(Func0 {
            // The router is set up only the first time; later builds reuse the existing route.
            if (routerManager.isRouteSetup()) {
                Tasker.success(Unit)
            } else {
                routerManager.setup()
            }
        })
            .map(Func1 {
                val ip = resolveHost(routerManager.getHost())
                val port = routerManager.getPort()

                // The client's own connect timeout is fixed at 6000 ms and does not depend on
                // tcpConfig.connect_timeout, which drives the timers in connect().
                val builder = DcTcpClient.DcClientBuilder(ip, port)
                    .setConnectTimeout(6 * 1000)
                    .setBytesThatIndicateDataLength(tcpConfig.bytesOfLength)
                    .setMagicNumber(tcpConfig.header)
                    .setHeartbeatInterval(tcpConfig.heart_beat_interval)

                // Heartbeat data is configured only for kept connections; HeartbeatMessageChecker
                // tells the server's heartbeat frames apart from data frames.
                if (tcpConfig.keep_connection) {
                    builder.setHeartbeatData(tcpConfig.heartBeatBytes, HeartbeatMessageChecker)
                }

                client = builder.build()

                // Logs the router host name, not the resolved ip used for the socket.
                Agl.d("prepare connect to: " + ("\n\t" + " ip = " + routerManager.getHost()) + ("\n\t" + " port = " + routerManager.getPort()))
                client!!
            })
            .toTask()
    }

    override fun transform(ctx: NetEntireContext): ITask<MessageProtos.Message> {
        return Tasker.from(Func0 {
            // 已经建联的情况，直接发送
            if (isConnectedNow()) {
                Tasker.success(Unit)
            }
            // 判断是否为路由请求
            else {
                // Route requests are recognized only by servicePath "approute" together with
                // httpPath "GetRegionRoute".
                val isReqRouter =
                    "approute" == ctx.reqInfo.servicePath && "GetRegionRoute" == ctx.reqInfo.httpPath
                // A link whose route is not fixed yet carries only route requests; all other
                // requests go through the checks below.
                if (isDynamicConnectedNow() && isReqRouter) {
                    Tasker.success(Unit)
                } else {
                    // SDK未初始化时只允许路由请求
                    if (!getPackageInnerService().isInitialized && !isReqRouter) {
                        // The initialization check runs before the route check, so a non-route
                        // request before init fails with 999 rather than 913.
                        throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(999)
                    }
                    // 当前连接方式验证
                    if (!fixedRoute && !isReqRouter) {
                        throw IGatewayService.GatewayExFactory.SG_GATEWAY_CODE_ERROR.create(
                            913
                        )
                    } else {
                        // Reached only for route requests or when the route is fixed; an error
                        // from connect() fails this request.
                        connect()
                    }
                }
            }
        }).map(Func1 {
            // The body is compressed before it is encrypted; an empty body is sent unchanged.
            if (!EmptyUtil.isEmpty(ctx.reqInfo.data)) {
                ctx.reqInfo.data = dataProcessor.compress(ctx.reqInfo.compressMethod, ctx.reqInfo.data)
                ctx.reqInfo.data = dataProcessor.encrypt(ctx.reqInfo.dataHandleType, ctx.reqInfo.data)
            }
        }).map(Func1 {
            val req = ctx.reqInfo
            // A Gw-Key header supplied by the caller is kept; otherwise the connector's key is
            // added.
            if (!req.header.containsKey("Gw-Key")) {
                req.header["Gw-Key"] = getGwKey()
            }

            Agl.d { Tuple2("(checkRequest) %s", arrayOf(ctx.toJsonString())) }

            // The id is ctx.uniqueKey, which handleMessage later matches through message.id to
            // find the waiting await.
            val builder = MessageProtos.Message.newBuilder()
                .setType(MessageProtos.MessageType.REQ)
                .setId(ctx.uniqueKey)
                .setServiceMethod(req.method)
                .setCompress(req.compressMethod)
                .setDatahandle(req.dataHandleType)
                .setServicePath(req.servicePath)
                .setIsOneway(req.isOneWay)
                .putAllMetadata(req.header)
                .setBody(ByteString.copyFrom(req.data))

            if (!TextUtils.isEmpty(req.httpPath)) {
                builder.putMetadata("Http-Path", req.httpPath)
            }

            builder.build()
        }).hookMap<MessageProtos.Message>(Action2 { message, await ->
            val timeoutTask =
                object : ThreadUtils.SimpleTask<Any>() {
                    // If the reply, a send cancel or a disconnect already took the await,
                    // takeAwait returns null and the 905 timeout does nothing.
                    override fun exec() {
                        takeAwait(ctx.uniqueKey)?.onError(
                            IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(
                                905
                            )
                        )
                    }
                }
            if (ctx.reqInfo.isOneWay) { // oneway 不等待应答
                // One-way requests complete at once with a placeholder message and get no timer
                // and no pending entry.
                await.onSuccess(MessageProtos.Message.newBuilder().setIsOneway(true).build())
            } else {
                // The timer and pending entry are set up before sending, so a fast reply always
                // finds its await.
                ThreadUtils.executeBySingleWithDelay(
                    timeoutTask,
                    tcpConfig.request_timeout,
                    TimeUnit.MILLISECONDS
                )
                putAwait(ctx.uniqueKey, await)
            }

            // With no client nothing is sent; a two-way request then ends with 905 when its timer
            // fires.
            client?.send(message.toByteArray(), object : TcpSendStatusAdapter() {
                override fun onSendCancel() {
                    // takeAwait makes sure only the first of send cancel, reply, timeout or
                    // disconnect completes the request.
                    takeAwait(ctx.uniqueKey)?.onError(
                        IGatewayService.GatewayExFactory.SG_GATEWAY_REQUEST_ERROR.create(
                            906
                        )
                    )
                }
            })
        }).toTask()
    }

    /**
     * Maps request id to its waiting await; putting an id that is already present replaces the
     * earlier await.
     */
    private val pendingAwaits = SparseArray<IAwait<MessageProtos.Message>>()

    @Synchronized
    private fun putAwait(uniqueKey: Int, await: IAwait<MessageProtos.Message>) {
        pendingAwaits.put(uniqueKey, await)
    }

    @Synchronized
    private fun takeAwait(uniqueKey: Int): IAwait<MessageProtos.Message>? {
        // Removing while reading means each await is handed out at most once.
        val await = pendingAwaits.get(uniqueKey)
        pendingAwaits.remove(uniqueKey)
        return await
    }

    private fun failPendingAwaits() {
        synchronized(this) {
            val size = pendingAwaits.size()
            // The size is read once, and each pass takes keyAt(0) because takeAwait removes that
            // entry; the lock is reentrant, so nesting with takeAwait's lock works.
            for (i in 0 until size) {
                takeAwait(pendingAwaits.keyAt(0))?.onError(
                    IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(
                        911
                    )
                )
            }
        }
    }

    private fun getPushService(): IPushInnerService? {
        if (pushService == null) {
            // The lookup is repeated on each call while the result is null.
            pushService = ServiceFinderProxy.findService(IPushInnerService::class.java)
        }

        return pushService
    }

    private fun getPackageService(): IPackageService {
        if (packageService == null) {
            packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }

        // Throws if the package service cannot be found.
        return packageService!!
    }

    private fun getPackageInnerService(): IPackageInnerService {
        if (packageInnerService == null) {
            packageInnerService = ServiceFinderProxy.findService(IPackageInnerService::class.java)
        }

        return packageInnerService!!
    }

    override fun isConnectedNow(): Boolean {
        // Counts as connected only once the route is fixed; the dynamic case below is its
        // complement.
        return client != null && client!!.isConnected && handshakeDone && fixedRoute
    }

    private fun isDynamicConnectedNow(): Boolean {
        return client != null && client!!.isConnected && handshakeDone && !fixedRoute
    }

    override fun getDataProcessor(): IDataProcessor {
        return dataProcessor
    }

    /**
     * Single-slot holder: pollAwait hands out the stored await once and empties the slot, so later
     * callers get null.
     */
    private class ConnectAwaitCache<T> {
        private var await: IAwait<T>? = null

        fun setAwait(await: IAwait<T>) {
            this.await = await
        }

        fun pollAwait(): IAwait<T>? {
            val temp = await
            await = null
            return temp
        }

        fun empty(): Boolean = await == null
    }
}
