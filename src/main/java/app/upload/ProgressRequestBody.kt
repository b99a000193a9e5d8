package app.upload

import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Wraps an upload's body and counts the bytes written into [sent]. Each new whole percent goes to
 * [onProgress] with the average speed since [startTime] ("<n>K/s", also kept in [speedText]). The
 * count stops at 99%: the uploader reports 100% once the server has answered.
 */
class ProgressRequestBody(
    private val delegate: RequestBody,
    private val startTime: Ref.LongRef,
    private val speedText: Ref.ObjectRef<String>,
    private val sent: Ref.LongRef,
    private val onProgress: ((TransferProgress) -> Unit)?
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        // A retried request writes the body again from its start.
        sent.element = 0
        var lastPercent = -1
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                sent.element += byteCount
                if (total <= 0) return
                val percent = (sent.element * 100 / total).toInt().coerceAtMost(99)
                if (percent == lastPercent) return
                lastPercent = percent
                val elapsedMs = (System.currentTimeMillis() - startTime.element).coerceAtLeast(1)
                speedText.element = "${sent.element * 1000 / elapsedMs / 1024}K/s"
                onProgress?.invoke(TransferProgress(percent, speedText.element))
            }
        }
        val buffered = counting.buffer()
        delegate.writeTo(buffered)
        buffered.flush()
    }
}
