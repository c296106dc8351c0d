/*
 * Declares the contract that each log machine type fulfils. handleInfo is the entry point, and a
 * replaceable ILogMachineStrategy decides how info is handled. The other methods cover file
 * listing, gateway calls, writing, archiving and deletion. The only default logic is isExpired,
 * which compares the files found for a date with getLogNames.
 */
package com.dc.angry.inner.log.type

import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.task.ITask
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import java.io.File
import java.util.Date

interface ILogMachine<T:IBackendLogService.AbsLogInfo> {

    //主要方法
    fun <D> handleInfo(info: T):ITask<D>
    //配置一些策略
    fun setStrategy(strategy : ILogMachineStrategy<T>)
    fun getStrategy() : ILogMachineStrategy<T>
    //某些种类的日志要干预自定义的获取异常文件
    fun getLogNames() : List<String>
    fun getTombstoneFiles() : Array<File>?
    fun getTimeout() : Long
    //获取类型
    fun getTypeName():String
    //上报的额外数据
    fun getExtraInfo(): JSONObject
    //判断是否过期
    fun isExpired(date: Date) : Boolean {
        // No files means not expired, and more files than names also means not expired. More names
        // than files, or equal counts where any listed file is missing from the names, means
        // expired. For example, files [a,b] with names [a,c] count as expired.
        val listFiles = listLogsByDate(date)
        val s = listFiles.size
        if (s == 0) return false
        if (getLogNames().size < s) return false
        if (getLogNames().size > s) return true
        if (getLogNames().size == s) {
            for (path in listFiles) {
                //有一个不存在的就是过期
                if (!getLogNames().contains(path)) return true
            }
        }
        return false
    }

    /**
     * 调用 Gateway
     */
    fun requestGateway(data: String, file: String): ITask<IGatewayService.GatewayRespondInfo>

    /**
     * 调用 Gateway
     */
    fun callGateway(file: String, vararg data: Any): ITask<IGatewayService.GatewayRespondInfo>

    /**
     * 通过日期获取对应当天的文件
     * @param date
     */
    fun listLogsByDate(date: Date): List<String>

    /**
     * 时间转化工具
     */
    fun formatTime(time: Long): String

    /**
     * 归档
     */
    fun delete():Boolean

    /**
     * 写入操作
     * @param data
     */
    fun write(data: String)

    /**
     * 文件删除操作
     */
    fun deleteFile(f:File):Boolean
}
