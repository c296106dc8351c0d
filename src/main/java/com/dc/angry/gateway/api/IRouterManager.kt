/*
 * Tracks the gateway's host, port and region id and chooses routes among regions. Region lists,
 * route data and the outcome of each setup or choice arrive as ITask results.
 */
package com.dc.angry.gateway.api

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.arch.tuple.Tuple2
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.bean.RegionRouteData
import com.dc.angry.gateway.bean.RouteItemData

import kotlin.Unit

interface IRouterManager {

    fun getHost(): String
    fun getPort(): String

    fun getRegionId(): String
    fun updateRegionId(regionId: String?)

    fun connected()

    fun getCurrentRegion(): IGatewayService.RegionInfo?

    fun updateRouter(host: String, port: String)


    fun getRegionList(): ITask<MutableList<String>>

    /**
     * Gateway entries come in as Tuple2 pairs of strings, together with one region name.
     */
    fun initialize(gatewayList: List<Tuple2<String,String>>, region: String)

    fun getRegionRouteData(): ITask<RegionRouteData>

    /**
     * The first overload takes a nullable name; the second requires prefetched route data.
     */
    fun chooseSpecifyRegion(regionName: String?): ITask<Unit>
    fun chooseSpecifyRegion(regionRouteData: RegionRouteData, region: String): ITask<Unit>

    fun isRouteSetup(): Boolean
    /**
     * optimizeRegion yields a RouteItemData, the same type that cacheCurrentRegion accepts.
     */
    fun optimizeRegion(): ITask<RouteItemData>
    fun setup(): ITask<Unit>

    fun isMainRouter(): Boolean
    fun isRouterChanged(): Boolean

    fun cacheCurrentRegion(routeItem: RouteItemData)


}
