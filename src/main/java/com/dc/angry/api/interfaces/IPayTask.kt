/*
 * Declares the payment steps a provider implements over its own purchase type T: checking,
 * querying and consuming unconsumed orders and starting a payment, some as suspend functions and
 * some returning ITask.
 */
package com.dc.angry.api.interfaces

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.external.IPayService
import com.dc.angry.base.task.ITask

// 支付任务
interface IPayTask<T> {

    fun checkUnconsumedOrder(payId: String): ITask<Boolean>

    // 自动消耗订单
    fun autoConsumeOrders()

    // 查询 未被消费 的订单
    suspend fun queryUnconsumedOrder(payId: String?): T?

    // 消费当前订单
    suspend fun consumeOrder(purchase: T)

    // 消费指定订单
    fun consumeOrder(info: IPayService.NativeProductInfo): ITask<String>

    // 支付
    fun doPay(
        productInfo: IPayService.NativeProductInfo,
        roleInfo: IPayService.Role,
        payload: JSONObject
    ): ITask<String>

}
