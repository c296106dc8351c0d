/*
 * Contract for a product registry that maps product ids to pay ids, holds NativeProductInfo per
 * pay id filled from config or remote, and serves localized prices and client-to-native product
 * conversion.
 */
package com.dc.angry.api.interfaces

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.external.IPayService.ClientProduct
import com.dc.angry.api.service.external.IPayService.NativeProductInfo
import com.dc.angry.api.service.external.IPayService.ProductLocalizePrice

/**
 * AbsProductManager implements everything here except updateNativeProductFromRemote, which its
 * subclasses supply.
 */
interface IProductManager {
    /**
     * 用于将远端或者是离线配置的支付参数备份到本地
     *
     */
    fun updateNativeProductFromConfig(proMap: JSONObject)

    /**
     * 获取商品信息
     */
    fun getProductInfoByPayId(payId: String): NativeProductInfo?

    /**
     * 获取商品本地化价格
     */
    fun getProductLocalizePrice(productIds: List<String>): List<ProductLocalizePrice>

    /**
     * 将客户端商品转化为原生商品
     */
    fun convertAsNativeProduct(product: ClientProduct): NativeProductInfo

    /**
     * 服务已注册
     */
    fun onServiceRegistered()

    /**
     * 从远端更新过产品Id状态
     */
    fun isProductUpdatedFromRemote(): Boolean

    /**
     * 用于将平台产品Id转换成项目支付Id
     */
    fun mapProductIdToPayId(productId: String): String?

    /**
     * 用于获取远端配置
     */
    fun updateNativeProductFromRemote()
}
