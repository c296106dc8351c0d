/*
 * Base class for typed log machines. Logs are written through NativeHandler and stored as per-day
 * files named after the type. Sending goes through a strategy that is created lazily. Gateway
 * reports are built as ordered JSON, with the payload compressed by the GZIP handler and Base64
 * encoded, then sent through IGatewayService. The package info, compressor and gateway service are
 * each looked up once and cached in fields.
 */
package com.dc.angry.inner.log.type

import android.content.pm.PackageInfo
import android.os.Build
import android.util.Base64
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.interfaces.ICompressHandler
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.internal.IBackendLogService
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.inner.log.crash.NativeHandler
import com.dc.angry.inner.log.strategy.ILogMachineStrategy
import com.dc.angry.utils.common.CachePathUtils
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.DeviceUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.common.Utils
import java.io.File
import java.util.Date

abstract class AbsLogMachine<T: IBackendLogService.AbsLogInfo> : ILogMachine<T> {
    private var packageInfo: PackageInfo? = null
    private var compressHandler: ICompressHandler? = null
    private var gatewayService: IGatewayService? = null
    private var logStrategy:ILogMachineStrategy<T>? = null
    private val crashTag = "tombstone"

    /**
     * createStrategy runs only on the first call, and only if setStrategy has not already supplied
     * a strategy.
     */
    override fun getStrategy(): ILogMachineStrategy<T> {
        if (logStrategy == null) {
            logStrategy = createStrategy()
        }
        return logStrategy!!
    }


    /**
     * Sending is delegated entirely to the current strategy.
     */
    override fun <D> handleInfo(data: T): ITask<D> {
        return getStrategy().send(data)
    }


    override fun setStrategy(strategy: ILogMachineStrategy<T>) {
        logStrategy = strategy
    }

    protected abstract fun createStrategy(): ILogMachineStrategy<T>

    override fun write(data: String) {
        //写入到log中
        NativeHandler.instance.write(getTypeName(), data)
    }

    override fun getLogNames(): List<String> = listLogsByDate(Date())


    /**
     * Reads the file for the given date, named by formatTime, from the log directory into a list;
     * a missing file gives an empty list.
     */
    override fun listLogsByDate(date: Date): MutableList<String> {
        val formatTime = formatTime(date.time)
        val file = File(CachePathUtils.getLogDirPath(), formatTime)
        return if (file.exists()) {
            FileIOUtils.readFile2List(file)
        } else {
            mutableListOf()
        }
    }

    override fun delete(): Boolean {
        val now = Date()
        return isExpired(now)
    }

    /**
     * Deletes the day's file, looking in the crash log directory when the normal log directory
     * lacks it, and returns whether the deletion succeeded; returns false when neither file
     * exists.
     */
    override fun isExpired(date: Date):Boolean {
        val formatTime = formatTime(date.time)
        var file = File(CachePathUtils.getLogDirPath(), formatTime)
        //如果正常文件没有发现则去除去crash里面去获取
        if (!file.exists()) {
            file = File(CachePathUtils.getCrashLogDirPath(), formatTime)
        }
        return if (file.exists()) {
            file.delete()
        } else {
            false
        }
    }

    /**
     * Long.MAX_VALUE means there is no practical timeout.
     */
    override fun getTimeout(): Long = Long.MAX_VALUE

    /**
     * Produces names such as typeName-yyyy_MM_dd, which listLogsByDate and isExpired use as the
     * file name.
     */
    override fun formatTime(time: Long): String {
         return getTypeName() +"-" + DateUtil.date(time, "yyyy_MM_dd")
    }

    /**
     *
     * 调用网关服务，发出请求
     *
     * @param file crash文件路径
     * @param data 错误数据集合
     */
    override fun callGateway(file: String, vararg data: Any): ITask<IGatewayService.GatewayRespondInfo> {
        //处理错误日志，填充集合数据
        val array = JSONArray()
        // Every vararg becomes one element of a single JSON array, and the array's text becomes
        // the request's stack data.
        data.forEach { it ->
            array.add(it)
        }
        val dataStr = array.toJSONString()
        return requestGateway(dataStr, file)
    }

    override fun requestGateway(data: String, file: String):ITask<IGatewayService.GatewayRespondInfo> {
        // The request is built in a Func0, and its result is passed by taskMap to the gateway's
        // distribute call.
        val dataTask = Tasker.just(Func0 {
            //主要包含错误数据集合
            val param = JSONObject(true)
            param["act_id"] ="1403"
            //设备信息
            //type
            param["log_type"] =getTypeName()
            //设备 ID
            param["device_id"] = DeviceUtil.getDeviceId()
            //设备型号
            param["device_type"] =Build.MODEL
            //设备系统类型
            param["device_os"] = "Android"
            //设备系统版本号
            param["os_version_code"] = Build.VERSION.SDK_INT
            //设备系统版本名称
            param["os_version_name"] = Build.VERSION.RELEASE
            // The data is gzip-compressed and Base64 encoded before it is placed in the body.
            param["stack_info"] = compressAndEncode(data)

            //设置包信息
            try {
                val context = Utils.getApp()
                val packageName = context.packageName
                // Package info is fetched once and then reused; if the lookup throws, the stack
                // trace is printed and the app_ fields are left out, but the request is still
                // sent.
                packageInfo = if (packageInfo == null) {
                    context.packageManager.getPackageInfo(packageName, 0)
                } else {
                    packageInfo
                }
                param["app_pkg_name"] = packageName
                param["app_version_code"] = packageInfo?.versionCode
                param["app_version_name"] = packageInfo?.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //扩展信息
            val ext = getExtraInfo()
            // 发送日期和时间
            ext["send_time"] =DateUtil.date("yyyy-MM-dd'T'HH:mm:ssZ")
            ext["file_date"] =file
            //主要用于标记当前build版本而给的tag
            ext["sdk_version"] = "1.7.3_Alpha3"
            param["ext"] = ext
            val request = IGatewayService.GatewayRequestInfo()
            request.setBody(param.toJSONString())
            // The request is routed to the sdkerr service path, with the JSON as its body.
            request.servicePath = "sdkerr"
            request
        })
            .taskMap(Func1 {
                getGatewayServiceInstance().distribute(it)
            }).toTask()
        
        return dataTask
    }

    private fun compressAndEncode(s: String):String {
        val handler = getCompressHandler()
        val compress = handler.compress(s.toByteArray())
        // Base64.DEFAULT inserts line breaks into long output.
        val encode = Base64.encode(compress,Base64.DEFAULT)
        return String(encode)
    }

    private fun getCompressHandler():ICompressHandler {
        if (compressHandler == null) {
            // The compressor is the one registered as GZIP under net, and it is cached after the
            // first lookup.
            compressHandler = ServiceFinderProxy.findService(
                "net",
                ICompressHandler::class.java,
                "GZIP"
            )
        }
        return compressHandler!!
    }

    private fun getGatewayServiceInstance():IGatewayService {
        if (gatewayService == null) {
            gatewayService = ServiceFinderProxy.findService(
                IGatewayService::class.java
            )
        }
        return gatewayService!!
    }

    /**
     * Only reports whether the name contains tombstone; the file itself is not removed here.
     */
    override fun deleteFile(file: File): Boolean {
        val name = file.name
        //文件名中包含tombstone的日志文件视为需要删除
        return name.contains(crashTag)
    }

    /**
     * The base returns null, meaning no tombstone files.
     */
    override fun getTombstoneFiles():Array<File>? = null


}
