/*
 * Builds UCloud type A signed URLs by hashing the key, path and expiry second with MD5, then
 * appending part of the hash and the expiry.
 */
package com.dc.angry.inner.cdn.process

import com.dc.angry.inner.cdn.ICdnUrlProcessor
import com.dc.angry.inner.cdn.bean.ProviderBean
import com.dc.angry.utils.common.EncryptUtils

/**
 * 优刻得
 */
class UCloudProcessor(var providerBean: ProviderBean) :
    ICdnUrlProcessor {

    /**
     * 优刻得的CDN路径生成
     */
    override fun processUrl(originPath: String): String {
        var result = ""
        when (providerBean.authType) {
            "A" -> {
                result = buildUCloudUrl(originPath)
            }
        }
        return result
    }

    private fun buildUCloudUrl(originPath: String): String {
        val timestamp = System.currentTimeMillis() / 1000
        // authTime is in seconds; a missing authTime throws here.
        val expireTime = timestamp + providerBean.authTime!!
        // md5=md5(sign+加速路径+失效时间戳)/失效时间戳
        val hashStrTmp = providerBean.authKey + originPath + expireTime
        val md5: String = EncryptUtils.encryptMD5ToString(hashStrTmp)
        // Keeps the middle 16 of the 32 hex characters, indexes 8 to 23.
        val md5Hash = md5.substring(8, 24)
        return providerBean.authUrl + originPath + "?" + md5Hash + "." + "&t=" + expireTime
    }

}
