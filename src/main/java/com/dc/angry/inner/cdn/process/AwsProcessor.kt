/*
 * Produces CloudFront signed URLs with a canned policy: the private key bundled as an asset is
 * copied to a file, an expiry is derived from authTime, and the AWS signer combines these with the
 * root URL, the path and the key pair id.
 */
package com.dc.angry.inner.cdn.process

import android.app.Application
import com.amazonaws.services.cloudfront.CloudFrontUrlSigner
import com.amazonaws.services.cloudfront.util.SignerUtils
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.inner.cdn.ICdnUrlProcessor
import com.dc.angry.inner.cdn.bean.ProviderBean
import com.dc.angry.utils.common.DateUtil
import com.dc.angry.utils.common.FileIOUtils
import com.dc.angry.utils.log.Agl
import java.io.File
import java.io.IOException
import java.security.spec.InvalidKeySpecException
import java.text.ParseException
import java.util.Date

/**
 * 亚马逊CDN
 */
class AwsProcessor(var providerBean: ProviderBean) :
    ICdnUrlProcessor {

    companion object {
        const val POLICY_FILE_NAME = "aws-pk.der"
    }

    /**
     * 亚马逊CloudFront源站服务生成授权路径
     *
     * 需要用到更底层的API 因为signUrl加密的时候需要用到aws-pk.der这个密钥文件做转换
     * {@see CloudFrontUrlSigner.getSignedURLWithCannedPolicy}
     *
     */
    @Throws(IOException::class, InvalidKeySpecException::class, ParseException::class)
    override fun processUrl(originPath: String): String {
        // urlPath and the key pair id from authKey are passed straight to the CloudFront signer.
        val urlPath = providerBean.authUrl
        val keyPairId = providerBean.authKey
        // The Application comes from the IAndroidService looked up through ServiceFinderProxy.
        val api = ServiceFinderProxy.findService(
            IAndroidService::class.java
        )
        //获取密钥文件并写入临时文件
        val app: Application = api.application
        // The signer reads the key from a File, so the asset's bytes are first copied to the app's
        // external files storage.
        val policyDerFile = app.assets.open(POLICY_FILE_NAME)
        val baseDir = app.getExternalFilesDir(null)?.absolutePath
        val newFile = baseDir + "temp.der"
        FileIOUtils.writeFileFromBytesByStream(newFile, FileIOUtils.readInputStreamToBytes(policyDerFile))

        val current = System.currentTimeMillis()
        // authTime is in seconds, so 3600 gives 3,600,000 ms; when authTime is absent the expiry
        // defaults to one hour.
        val offset = providerBean.authTime?.times(1000L) ?: (60 * 60 * 1000L)
        //过期日期
        val expireMillis = current + offset
        // The expiry is formatted to a string without milliseconds and then parsed back into a
        // Date, so only whole seconds remain.
        val expTimeStr = DateUtil.date(expireMillis, "yyyy-MM-dd'T'HH:mm:ssZ")
        Agl.lm("expTimeStr = $expTimeStr, current = $current, expTime = $expireMillis")

        val expTime: Date? = DateUtil.parseIso3339Date(expTimeStr)
        val file = File(newFile)
        Agl.d( "processUrl exist = ${file.exists()}")
        val url =CloudFrontUrlSigner.getSignedURLWithCannedPolicy(
            SignerUtils.Protocol.http,
            urlPath,
            file,
            originPath,
            keyPairId,
            expTime
        )
        // The copied key file is removed once the URL is signed.
        file.delete()
        return url
    }

}
