/*
 * Runs file downloads as ITask results and tries CDN URL processors in turn until one attempt
 * succeeds or is cancelled. download walks the processor iterator on a Default-dispatcher
 * coroutine, rewrites the URL for each attempt and calls downloadSingleTime. downloadSingleTime
 * suspends until the OkDownloader listener reports success or failure. downloadSingle makes one
 * attempt with the given info and no URL rewrite. For every attempt, the caller gets a cancel
 * action through onDownloadStart and byte progress through onProcess.
 */
package com.dc.angry.inner.service.helper

import com.dc.angry.api.service.external.INetService.DownloadError
import com.dc.angry.api.service.external.INetService.DownloadInfo
import com.dc.angry.api.service.external.INetService.DownloadProgress
import com.dc.angry.base.arch.Try
import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.inner.cdn.ICdnUrlProcessor
import com.dc.angry.utils.log.Agl
import com.dc.ee.okdownloader.OkDownloader
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DownloadHelper {

    companion object {

        @JvmStatic
        fun download(
            processorIterator: Iterator<ICdnUrlProcessor>,
            info: DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): ITask<Try<Boolean, DownloadError>> {
            // Only this path is wrapped with Tasker.from; downloadSingle returns its anonymous
            // task directly.
            return Tasker.from(object : ITask<Try<Boolean, DownloadError>> {
                override fun await(awaiter: IAwait<Try<Boolean, DownloadError>>) {
                    // A throw from a processor or from starting a download reaches onError.
                    CoroutineScope(Dispatchers.Default).launch(CoroutineExceptionHandler { _, e -> awaiter.onError(e) }) {
                        // Holds the most recent failure so that its info can be passed on if no
                        // processor succeeds.
                        var lastError: DownloadError? = null
                        // Looping advances the iterator that was passed in, so any processors
                        // already used here are not seen again by a later await on the same task.
                        for (processor in processorIterator) {
                            // Report indeterminate progress before each attempt
                            onProcess.call(DownloadProgress(-1, -1))

                            // A fresh DownloadInfo per attempt leaves the caller's info untouched,
                            // so each processor rewrites the original downloadPath rather than one
                            // already changed by an earlier processor.
                            val newInfo = DownloadInfo()
                            newInfo.downloadPath = processor.processUrl(info.downloadPath)
                            newInfo.fileName = info.fileName
                            newInfo.savePath = info.savePath

                            Agl.lm("NetService downloadInternal authedUrl = ${newInfo.downloadPath}")

                            // Suspends this coroutine until the listener resumes it with the
                            // attempt's outcome.
                            val result = downloadSingleTime(newInfo, onDownloadStart, onProcess)
                            if (result.`val`) {
                                awaiter.onSuccess(Try(true, null))
                                return@launch
                            }

                            // The !! throws if a failed result has no err; the exception handler
                            // then sends that throw to onError.
                            lastError = result.err!!

                            // A cancel ends the loop at once. With processors A, B and C, if A
                            // fails and B is cancelled, the result is CANCEL with B's info, and C
                            // is never tried.
                            if (result.err.reason == DownloadError.Reason.CANCEL) {
                                awaiter.onSuccess(
                                    Try(false, DownloadError(DownloadError.Reason.CANCEL, result.err.info))
                                )
                                return@launch
                            }
                        }

                        // Reached only after every processor failed without a cancel, or when
                        // there was none; the last failure's info, if any, is reported as FAILED.
                        awaiter.onSuccess(
                            Try(false, DownloadError(DownloadError.Reason.FAILED, lastError?.info))
                        )
                    }
                }
            }).toTask()
        }

        @JvmStatic
        fun downloadSingle(
            info: DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): ITask<Try<Boolean, DownloadError>> {
            return object : ITask<Try<Boolean, DownloadError>> {
                override fun await(awaiter: IAwait<Try<Boolean, DownloadError>>) {
                    // This path has no exception handler, so the try/catch is what routes a throw
                    // to onError.
                    CoroutineScope(Dispatchers.Default).launch {
                        try {
                            awaiter.onSuccess(downloadSingleTime(info, onDownloadStart, onProcess))
                        } catch (e: Throwable) {
                            awaiter.onError(e)
                        }
                    }
                }
            }
        }

        private suspend fun downloadSingleTime(
            info: DownloadInfo,
            onDownloadStart: Action1<Action0>,
            onProcess: Action1<DownloadProgress>
        ): Try<Boolean, DownloadError> {
            // Each listener path that ends the download resumes the continuation. onDownloading
            // only reports progress and does not resume.
            return suspendCoroutine { emitter ->
                val call = OkDownloader.get().download(
                    info.savePath,
                    info.fileName,
                    info.downloadPath,
                    4096,
                    object : OkDownloader.OnDownloadListener {
                        override fun onDownloadSuccess(s: String) {
                            Agl.lm("NetService onDownloadSuccess s = $s")
                            emitter.resume(Try(true, null))
                        }

                        override fun onDownloading(current: Long, total: Long) {
                            // Called once per listener progress callback with the downloader's
                            // current and total values, unlike the -1 placeholders sent before
                            // each attempt.
                            onProcess.call(DownloadProgress(current, total))
                            Agl.lm("NetService onDownloading current = $current, total = $total")
                        }

                        override fun onDownloadFailed(downloadEx: OkDownloader.DownloadEx) {
                            Agl.lm("NetService onDownloadFailed downloadEx = ${downloadEx.message}")
                            // Only DOWNLOAD_CANCELLED maps to CANCEL; every other reason becomes
                            // FAILED. Both carry downloadEx.toString() as info.
                            when (downloadEx.reason) {
                                OkDownloader.DownloadEx.FailedReason.DOWNLOAD_CANCELLED -> {
                                    emitter.resume(Try(false, DownloadError(DownloadError.Reason.CANCEL, downloadEx.toString())))
                                }
                                else -> emitter.resume(Try(false, DownloadError(DownloadError.Reason.FAILED, downloadEx.toString())))
                            }
                        }
                    })

                // This runs after download returns the call handle, so the action given to the
                // caller can cancel that specific call.
                onDownloadStart.call(object : Action0 {
                    override fun call() {
                        call.cancel()
                    }
                })
            }
        }
    }
}
