/*
 * Builds signed Aliyun CDN URLs by joining the provider's root URL with the requested path and
 * splitting the result with a regex; for type A, a timed MD5 token is appended as the auth_key
 * query parameter.
 */
package com.dc.angry.inner.cdn.process

import com.dc.angry.inner.cdn.ICdnUrlProcessor
import com.dc.angry.inner.cdn.bean.ProviderBean
import com.dc.angry.utils.common.EncryptUtils
import java.util.regex.Pattern

/**
 * 阿里云CDN处理类
 *
 */
class AliyunProcessor(var providerBean: ProviderBean) :
    ICdnUrlProcessor {

    /**
     * 阿里云的CDN路径生成
     */
    override fun processUrl(originPath: String): String {
        var result = ""
        // Any authType other than the three listed leaves the result as the empty string.
        when (providerBean.authType) {
            "A" -> {
                result = buildAuthUrl(originPath)
            }
            "B" -> {
                result = buildTypeBUrl(originPath)
            }

            "C"->{
                result = buildTypeCUrl(originPath)
            }
        }
        return result
    }

    /**
     * 为了获取有效的路径，这里为了方便拼接所有的路径都加上前面的/
     * URL 的组成结构为：scheme://[userinfo@]host[:port]/path[?query]#fragment
     * 由于后面需要给路径访问参数制定的，因此先将其路径部分取出，后期进行拼接
     * 另外[userinfo@]host[:port]这部分可以进行分割
     *
     * 假设提供的原生路径authUrl为：http://www.alidoc.com:8000/testalidoc.php?name=lisi&age=100
     *
     */
    private fun buildAuthUrl(originPath: String): String {
        var scheme: String = ""
        var userInfoHost: String = ""
        var path: String = ""
        var query: String? = null
        // The groups are the scheme, the userinfo-host-port part, a path starting with a slash,
        // and a query starting with a question mark; if the regex does not match, every part stays
        // empty and only the token is returned.
        val matcher = Pattern.compile(URL_PATTERN).matcher((providerBean.authUrl + originPath))
        if (matcher.find()) {
            scheme = matcher.group(1) ?: ""
            userInfoHost = matcher.group(2)
            path = matcher.group(3) ?: ""
            //有值者进行拼装，其余为空字符串
            query = matcher.group(4)
        }
        //URL设定的签名哈希
        val timestamp = System.currentTimeMillis() / 1000
        // Throws when auth_time was absent from the JSON.
        // With timestamp 1441729200 and authTime 3600, expireTime is 1441732800.
        val expireTime = timestamp + providerBean.authTime!!
        //签名参数 rand、uid 固定为 0
        val rand = "0"
        val uid = "0"
        //sample-object.jpg-1441732800-0-0-99999
        val sstring = "$path-$expireTime-$rand-$uid-${providerBean.authKey}"
        val hashValue = EncryptUtils.encryptMD5ToString(sstring)
        val authKey = expireTime.toString() + "-" + rand + "-" + uid + "-" + hashValue
        // If a query is already present, the token is added with an ampersand; otherwise the token
        // starts the query.
        if (query != null) {
            return scheme + userInfoHost + path + query + "&auth_key=" + authKey
        } else {
            return scheme + userInfoHost + path + "?auth_key=" + authKey
        }
    }

    private fun buildTypeBUrl(originPath: String): String {
        //todo
        return ""
    }

    private fun buildTypeCUrl(originPath: String): String {
        //todo
        return ""
    }

    companion object {
        const val URL_PATTERN = "^(http://|https://)?([^/?]+)(/[^?]*)?(\\?.*)?$"
    }

}
