/*
 * Picks and holds the gateway host and port that the TCP connector connects to, either by pinging
 * a fixed gateway list or by fetching region route data through the connector and choosing one
 * route item. Host, port, regionId, the two flags and the memoized route data are shared mutable
 * state: every route change goes through updateRouter, which sets routerChanged until connected()
 * clears it. initialize must run before setup, since setup reads the lateinit gateway list. The
 * main router persists the chosen region in preferences under "dcRegionName" so that later
 * automatic choices favour it.
 */
package com.dc.angry.gateway.connector

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRouterManager
import com.dc.angry.gateway.bean.RegionRouteData
import com.dc.angry.gateway.bean.RouteItemData
import com.dc.angry.gateway.exception.RouterException
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.ping.Ping
import com.dc.angry.utils.ping.PingResult
import com.dc.angry.utils.sp.PreferManager

/**
 * connector supplies both the route request and connect(); isMainRouter decides whether the chosen
 * region is read from and written to preferences.
 */
class GatewayRouterManager(private val connector: IGatewayTcpConnector, private val isMainRouter: Boolean) : IRouterManager {
    private var packageService: IPackageService? = null
    private var notifyService: INotifyService? = null
    /**
     * Set only by initialize; calling setup first throws UninitializedPropertyAccessException.
     */
    private lateinit var gatewayList: List<Tuple2<String, String>>
    /**
     * Set true by every updateRouter call; nothing shown ever resets it to false.
     */
    private var routeSetup = false
    /**
     * True from each updateRouter until connected() is called, so the connector can tell a fresh
     * route from the one it already uses.
     */
    private var routerChanged = false
    /**
     * The first successful route response, reused for this instance's lifetime so later calls skip
     * the network request.
     */
    private var cachedRouteData: RegionRouteData? = null
    private var regionId = ""

    /**
     * @return region id
     */
    override fun getRegionId(): String {
        return regionId
    }

    /**
     * @return ip or domain
     */
    private var host = ""

    override fun getHost(): String {
        return host
    }

    /**
     * @return port
     */
    private var port = ""

    override fun getPort(): String {
        return port
    }

    /**
     * Null is stored as "", so getRegionId never returns null.
     */
    override fun updateRegionId(regionId: String?) {
        this.regionId = regionId ?: ""
    }

    override fun updateRouter(host: String, port: String) {
        this.host = host
        this.port = port
        this.routerChanged = true
        this.routeSetup = true
    }

    /**
     * A one-entry list is applied at once without pinging; longer lists wait for setup. The assert
     * only fires with JVM assertions enabled; otherwise an empty list passes here and setup later
     * fails with 914.
     */
    override fun initialize(gatewayList: List<Tuple2<String, String>>, region: String) {
        this.gatewayList = gatewayList
        this.updateRegionId(region)
        assert(this.gatewayList.isNotEmpty())
        if (this.gatewayList.size == 1) {
            val host: String = this.gatewayList[0].item1
            val port: String = this.gatewayList[0].item2
            this.updateRouter(host, port)
        }
    }

    override fun isRouteSetup(): Boolean {
        return this.routeSetup
    }

    /**
     * Pings candidates on a sub thread and applies the first reachable one, failing with gateway
     * error 914 if none answers or the list is empty.
     */
    override fun setup(): ITask<Unit> {
        return Tasker.empty<Unit>()
            .runOnSubThread(UIHandler.sub())
            .map(Func1 {
                var gateway: Tuple2<String, String>? = null
                // Use the first reachable gateway
                for (candidate: Tuple2<String, String> in this.gatewayList) {
                    // A null result counts as unreachable.
                    val result: PingResult? = Ping.easyPing(candidate.item1, candidate.item2)
                    // isReachable alone decides; the list order sets priority and RTT is never
                    // compared. The gateway == null test is redundant given the break.
                    if (result != null && result.isReachable && gateway == null) {
                        gateway = candidate
                        break
                    }
                }
                if (null == gateway) {
                    throw (IGatewayService.GatewayExFactory.SG_GATEWAY_DISCONNECT.create(914))
                } else {
                    this.updateRouter(gateway.item1, gateway.item2)
                }
            })
            .toTask()
    }

    override fun connected() {
        this.routerChanged = false
    }

    override fun isRouterChanged(): Boolean {
        return this.routerChanged
    }

    override fun getCurrentRegion(): IGatewayService.RegionInfo? {
        // Non-main routers never remember a region, so automatic choice ignores any cached one.
        if (!isMainRouter) return null
        val region: String? = PreferManager.useDefault<String>().get("dcRegionName", "")
        if (TextUtils.isEmpty(region)) {
            return null
        }
        return JSONObject.parseObject(region, IGatewayService.RegionInfo::class.java)
    }

    /**
     * The numeric region id comes from ConvertUtils.s2i, and each call overwrites the previously
     * stored JSON.
     */
    override fun cacheCurrentRegion(routeItem: RouteItemData) {
        val preference = PreferManager.useDefault<String>()
        val value = IGatewayService.RegionInfo()
        value.regionId = ConvertUtils.s2i(routeItem.regionId)
        value.regionName = routeItem.region
        preference.set("dcRegionName", JSON.toJSONString(value))
    }

    override fun isMainRouter(): Boolean {
        return isMainRouter
    }

    /**
     * Chain: notify start, fetch route data (possibly memoized), choose automatically (null
     * region), notify end, then apply the chosen item to host, port and region id.
     */
    override fun optimizeRegion(): ITask<RouteItemData> {
        return Tasker.just(Func0 {
            obtainNotifyService().notify("region_get_start", "", null)
        }).taskMap(Func1 {
            this.getRegionRouteData()
        }).taskMap(Func1 {
            chooseRouteItem(it, null)
        }).map(Func1 {
            obtainNotifyService().notify("region_get_end", "", null)
            it
        }).map(Func1 {
            applyRouteItem(it)
        }).toTask()
    }

    override fun chooseSpecifyRegion(regionName: String?): ITask<Unit> {
        // A connected main router asked for its current region returns success without fetching or
        // reconnecting; a null request also matches when no region is stored.
        if (isMainRouter && connector.isConnectedNow()) {
            // 已经连接
            val region: String? = getCurrentRegion()?.regionName
            if (regionName == region) {
                return Tasker.success(Unit)
            }
        }
        return Tasker.from(this.getRegionRouteData())
            .taskMap(Func1 { chooseRouteItem(it, regionName) })
            .map(Func1 { applyRouteItem(it) })
            .taskMap(Func1 { connector.connect() })
            .toTask()
    }

    /**
     * Uses caller-supplied route data, so there is neither a fetch nor an already-connected check.
     */
    override fun chooseSpecifyRegion(
        regionRouteData: RegionRouteData,
        region: String
    ): ITask<Unit> {
        return Tasker.from(chooseRouteItem(regionRouteData, region))
            .map(Func1 {
                applyRouteItem(it)
            })
            .taskMap(Func1 { connector.connect() })
            .toTask()
    }

    /**
     * Region names keep route-list order; blank names are skipped and a missing list yields an
     * empty result.
     */
    override fun getRegionList(): ITask<MutableList<String>> {
        return Tasker.from(getRegionRouteData())
            .map(Func1 {
                val regionList: MutableList<String> = ArrayList<String>()
                val routeList = it.routeList
                if (null != routeList) {
                    for (routeItem in routeList) {
                        if (!TextUtils.isEmpty(routeItem.region)) {
                            regionList.add(routeItem.region)
                        }
                    }
                }
                regionList
            })
            .toTask()
    }

    /**
     * With a chosen name, the first item with that exact region wins. Otherwise candidates are the
     * default region, the guide region and the stored region. Example: default A at 80 ms and
     * guide B at 40 ms with nothing stored gives B; if stored C appears later in the list, C
     * replaces B and the loop stops. No match fails with 910.
     */
    private fun chooseRouteItem(routeData: RegionRouteData, chosenRegion: String?): ITask<RouteItemData> {
        return Tasker.empty<Unit>()
            .runOnSubThread(UIHandler.sub())
            .hookMap<RouteItemData>(Action2 { _, await ->
                var bestItem: RouteItemData? = null

                // Read once, before the loop, from preferences.
                val currRegion: IGatewayService.RegionInfo? = getCurrentRegion()

                val list: List<RouteItemData> = routeData.routeList ?: emptyList()
                for (routeItem in list) {
                    if (TextUtils.isEmpty(routeItem.region)) {
                        continue
                    }

                    if (null != chosenRegion) {
                        if (routeItem.region == chosenRegion) {
                            // seekBestOne runs on each selected item before its minDelay is
                            // compared or its bestIp is used by applyRouteItem.
                            routeItem.seekBestOne()
                            bestItem = routeItem
                            break
                        }
                    } else {
                        if (routeItem.region == routeData.region || routeItem.region == routeData.guide || routeItem.region == currRegion?.regionName) {
                            routeItem.seekBestOne()
                            // The cached region wins immediately; otherwise keep the lowest delay
                            if (routeItem.region == currRegion?.regionName) {
                                bestItem = routeItem
                                break
                            }

                            // Strict less-than keeps the earlier item on equal delays.
                            if (null == bestItem || routeItem.minDelay < bestItem.minDelay) {
                                bestItem = routeItem
                            }
                        }
                    }
                }

                if (null == bestItem) {
                    Agl.d("region not exist: guide region is ${routeData.guide}, default region is ${routeData.region}, choose region is $chosenRegion")
                    await.onError(RouterException(910))
                } else {
                    await.onSuccess(bestItem)
                }
            })
            .runOnMainThread(UIHandler.main())
            .toTask()
    }

    /**
     * Writes regionId directly and routes through updateRouter, so routerChanged becomes true;
     * only the main router persists the choice.
     */
    private fun applyRouteItem(data: RouteItemData): RouteItemData {
        regionId = data.regionId
        this.updateRouter(data.bestIp, data.port)
        if (isMainRouter) {
            cacheCurrentRegion(data)
        }
        return data
    }

    override fun getRegionRouteData(): ITask<RegionRouteData> {
        val info = IGatewayService.GatewayRequestInfo().apply {
            servicePath = "approute"
            httpPath = "GetRegionRoute"
            method = "GetRegionRoute"
        }
        info.header["Gw-Key"] = getPackageService().appKey
        info.setBody(JSONObject().toJSONString())

        // A memoized response returns at once; the request built above is then not sent.
        if (null != cachedRouteData) {
            Agl.d(JSON.toJSONString(cachedRouteData, true))
            return Tasker.success(cachedRouteData!!)
        }

        return Tasker.from(connector.getRequester().request(info))
            .map(Func1 {
                var regionRouteData: RegionRouteData? = null
                val body: String? = it.body
                if (!TextUtils.isEmpty(body)) {
                    val json: JSONObject = JSON.parseObject(body)
                    val code: Int? = json.getInteger("Code")
                    // Only Code 0 is accepted; an empty body, missing or non-zero Code, or missing
                    // Data all end in RouterException 909.
                    if (null != code && 0 == code) {
                        regionRouteData = json.getObject("Data", RegionRouteData::class.java)
                    }
                }

                if (null == regionRouteData) {
                    throw RouterException(909)
                }

                // Memoized only on success, so a failed fetch is retried on the next call.
                cachedRouteData = regionRouteData
                regionRouteData
            })
            .toTask()
    }

    /**
     * Looked up once and reused; if the finder returns null, the !! throws NullPointerException.
     */
    private fun getPackageService(): IPackageService {
        if (null == packageService) {
            packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        }
        return packageService!!
    }

    /**
     * Same lazy lookup as getPackageService, for the service that receives the region start and
     * end notifications.
     */
    private fun obtainNotifyService(): INotifyService {
        if (null == notifyService) {
            notifyService = ServiceFinderProxy.findService(INotifyService::class.java)
        }
        return notifyService!!
    }
}
