/*
 * Holds one CDN provider's settings, parsed by fastjson from snake_case keys: the signing key, an
 * expiry length in seconds, a type code and the root URL.
 */
package com.dc.angry.inner.cdn.bean

import com.alibaba.fastjson.annotation.JSONField

class ProviderBean {
    /**
     * 签名验证码
     */
    @JSONField(name = "auth_key")
    var authKey: String? = null
    /**
     * 过期时长
     */
    @JSONField(name = "auth_time")
    var authTime: Int? = null
    /**
     * 有效的cdn提供商
     */
    @JSONField(name = "auth_type")
    var authType: String? = null
    /**
     * cdn根路径
     */
    @JSONField(name = "cdn_url")
    var authUrl: String? = null
}
