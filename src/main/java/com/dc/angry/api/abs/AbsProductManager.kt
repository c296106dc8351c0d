/*
 * Keeps two in-memory tables, product id to pay id and pay id to NativeProductInfo, fills them
 * from a config JSON and answers product and localized-price lookups from them. When a subclass
 * marks its data as updated from remote, the whole pay-id table goes to the pay helper: at once if
 * the gateway is connected, or else on the next gateway connect. Lifecycle hooks note when the app
 * stops and, on a start more than thirty minutes later, clear the updated flag and request a
 * remote refresh. Services are looked up lazily and cached, and the hook setup runs once.
 */
package com.dc.angry.api.abs

import android.text.TextUtils

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.IAndroidLifeCycle
import com.dc.angry.api.interfaces.IProductManager
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.api.service.external.IPayService.ClientProduct
import com.dc.angry.api.service.external.IPayService.NativeProductInfo
import com.dc.angry.api.service.external.IPayService.ProductLocalizePrice
import com.dc.angry.api.service.helper.IPayHelper
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.api.service.internal.IGatewayInnerService
import com.dc.angry.base.global.GlobalDefined
import com.dc.angry.utils.common.PriceUtil

import java.util.Collections

/**
 * 支付商品管理抽象类
 */
abstract class AbsProductManager : IProductManager {

    /**
     * Set when updated data could not be sent because the gateway was down; the gateway monitor's
     * onConnected flushes it.
     */
    private var waitSendDirtyData = false

    protected val productIdMapToPayId = HashMap<String, String>()

    /**
     * LinkedHashMap keeps config key order for the map handed to the pay helper; a duplicate pay
     * id replaces the earlier entry.
     */
    protected val payIdMapToNativeProduct = LinkedHashMap<String, NativeProductInfo>()

    private var mAndroidService: IAndroidService? = null
    private var mGatewayInnerService: IGatewayInnerService? = null
    private var mPayHelper: IPayHelper? = null

    /**
     * Guards against registering the listeners twice when init and an outside caller both invoke
     * onServiceRegistered.
     */
    private var serviceInitialized = false

    /**
     * 上次进入后台的时间
     */
    private var lastActivityOnStopTime = System.currentTimeMillis()

    /**
     * 从远端更新过产品Id状态
     */
    private var isProductUpdated = false

    override fun isProductUpdatedFromRemote(): Boolean = isProductUpdated

    /**
     * 从后台返回重新获取一次远端的图币兑换比例的超时时间
     */
    private val productExpiredTime: Int = 30 * 60 * 1000 // 30分钟

    final override fun onServiceRegistered() {
        if (serviceInitialized) return
        // 从后台切换回来且超过超时时间后，重新从远端更新商品信息
        getAndroidService()
            ?.lifeCycle
            ?.register(IAndroidLifeCycle.Type.OnStart) {
                // The start time is construction time until the first OnStop; stopping at 0 and
                // starting at 1,800,001 ms refreshes, while exactly 1,800,000 does not.
                if (System.currentTimeMillis() - lastActivityOnStopTime > productExpiredTime) {
                    // Clearing the flag first makes isProductUpdatedFromRemote report false until
                    // a subclass marks the new data updated.
                    updateProductFromRemoteStatus(false)
                    updateNativeProductFromRemote()
                }
            }

        // 记录onStop的时间
        getAndroidService()
            ?.lifeCycle
            ?.register(IAndroidLifeCycle.Type.OnStop) {
                lastActivityOnStopTime = System.currentTimeMillis()
            }

        getGatewayInnerService()
            ?.registerGatewayMonitor(object : IGatewayTcpMonitor {
                override fun onConnected() {
                    if (waitSendDirtyData) {
                        sendDirtyOrderData()
                    }
                }

                override fun onDisconnected() {}
            })

        // Set even when the service lookups returned null, so later calls do not retry
        // registration.
        serviceInitialized = true
    }

    private fun sendDirtyOrderData() {
        // Collections.unmodifiableMap gives a read-only view of the live map, not a copy.
        getPayHelper()?.sendLocalizationPriceDirtyDatum(
            getCurrentProvider(),
            Collections.unmodifiableMap(payIdMapToNativeProduct)
        )
        waitSendDirtyData = false
    }

    protected fun updateProductFromRemoteStatus(isUpdated: Boolean) {
        isProductUpdated = isUpdated
        // Passing false only clears the flag; passing true reports now or defers to onConnected.
        if (isUpdated) {
            if (getGatewayInnerService()?.isGatewayConnected() == true) {
                sendDirtyOrderData()
            } else {
                waitSendDirtyData = true
            }
        }
    }

    override fun getProductInfoByPayId(payId: String): NativeProductInfo? =
        payIdMapToNativeProduct[payId]

    override fun mapProductIdToPayId(productId: String): String? =
        productIdMapToPayId[productId]

    override fun updateNativeProductFromConfig(proMap: JSONObject) {
        var nativeProductInfo: NativeProductInfo
        for (productId in proMap.keys) {
            val data = proMap.getJSONObject(productId)
            val payId = data.getString("pay_id")
            // Repeated calls overwrite entries with the same keys but never remove keys that are
            // absent from proMap.
            productIdMapToPayId[productId] = payId
            nativeProductInfo = NativeProductInfo()
            nativeProductInfo.productId = productId
            nativeProductInfo.configPayId = payId
            nativeProductInfo.configAmount = data.getString("amount")
            nativeProductInfo.configCurrency = data.getString("currency")
            // 这里面还有一部分是远端最初拉去下来备份的
            val remoteAmount = data.getString("remote_amount")
            val remoteCurrency = data.getString("remote_currency")

            // 远端金额
            nativeProductInfo.remoteAmount =
                    if (!TextUtils.isEmpty(remoteAmount)) remoteAmount else nativeProductInfo.configAmount

            // 远端币种
            nativeProductInfo.remoteCurrency =
                    if (!TextUtils.isEmpty(remoteCurrency)) remoteCurrency else nativeProductInfo.configCurrency

            // 商品名称
            nativeProductInfo.productName = data.getString("productName")
            payIdMapToNativeProduct[payId] = nativeProductInfo
        }
    }

    /**
     * 将微单位价格转换成单位价格
     */
    protected fun microAmount2Amount(microAmount: String): String? {
        // For example, "990000" becomes 0.99 before PriceUtil formats it; empty or non-numeric
        // input yields null.
        return if (!TextUtils.isEmpty(microAmount)) {
            try {
                val amount = microAmount.toDouble() / 1000000
                PriceUtil.price(amount)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else null
    }

    override fun getProductLocalizePrice(productIds: List<String>): List<ProductLocalizePrice> {
        // The remote refresh is requested first, then the list is built from whatever the maps
        // hold now.
        updateNativeProductFromRemote()
        val list = ArrayList<ProductLocalizePrice>()
        for (productId in productIds) {
            val payId: String? = productIdMapToPayId[productId]
            // Ids with no pay id or no stored product are skipped, so the result can be shorter
            // than productIds.
            if (payId != null) {
                val product: NativeProductInfo? = payIdMapToNativeProduct[payId]
                if (product != null) {
                    val localizePrice = ProductLocalizePrice()
                    localizePrice.productId = product.productId
                    localizePrice.amount = product.remoteAmount
                    localizePrice.currency = product.remoteCurrency
                    list.add(localizePrice)
                }
            }
        }
        return list
    }

    override fun convertAsNativeProduct(product: ClientProduct): NativeProductInfo {
        val payId: String? = productIdMapToPayId[product.productId]
        if (payId != null) {
            val nativeProduct: NativeProductInfo? = payIdMapToNativeProduct[payId]
            if (nativeProduct != null) {
                if (!TextUtils.isEmpty(product.productName)) {
                    // This changes the shared stored instance, so later lookups by pay id also see
                    // the client's name.
                    nativeProduct.productName = product.productName
                }
                return nativeProduct
            }
        }
        // Reached when the product id has no pay id or the pay id has no stored product.
        throw IPayService.PayExFactory.PAY_PARAM_ERROR.create(GlobalDefined.code.PLUGIN_GOOGLE_PRODUCT_ID_NOT_FOUND)
    }

    protected open fun getPayHelper(): IPayHelper? {
        // A null lookup result is not cached, so the lookup is tried again on the next call.
        if (mPayHelper == null) {
            mPayHelper = ServiceFinderProxy.findService("helper/pay", IPayHelper::class.java)
        }
        return mPayHelper
    }

    protected fun getAndroidService(): IAndroidService? {
        if (mAndroidService == null) {
            mAndroidService = ServiceFinderProxy.findService(IAndroidService::class.java)
        }
        return mAndroidService
    }

    protected fun getGatewayInnerService(): IGatewayInnerService? {
        if (mGatewayInnerService == null) {
            mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService::class.java)
        }
        return mGatewayInnerService
    }

    /**
     * Provider name sent along with the dirty price data.
     */
    protected abstract fun getCurrentProvider(): String

    /**
     * Runs after the field initializers above, so the maps and flags exist before
     * onServiceRegistered uses them.
     */
    init {
        if (getAndroidService() != null) {
            onServiceRegistered()
        }
    }
}
