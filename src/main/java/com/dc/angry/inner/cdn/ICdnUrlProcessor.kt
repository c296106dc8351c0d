package com.dc.angry.inner.cdn

import java.io.IOException
import java.security.spec.InvalidKeySpecException
import java.text.ParseException

/**
 * 通过一个原始的cdn路径处理得到有效的cdn路径
 */
interface ICdnUrlProcessor {
    /**
     * @param originPath 处理有效cdn服务提供商，生成cdn路径
     */
    @Throws(IOException::class, InvalidKeySpecException::class, ParseException::class)
    fun processUrl(originPath: String): String
}
