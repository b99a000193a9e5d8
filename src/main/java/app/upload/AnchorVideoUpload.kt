/*
 * Uploads a picked video for the web page under the anchorMaterial callback. The steps run in
 * order: stop any running uploads, send the page a zero-progress event, pull the cover and
 * duration from the video on the IO dispatcher, then upload the video with that cover. The result
 * fields go back to the page with code 1. Any exception is logged and answered with code 0, marked
 * as cancelled or not.
 */
package app.upload

import android.webkit.WebView
import app.log.AppLogger
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import web.bridge.BridgeRecordCallback

/**
 * Handles video upload for anchorMaterial: extracts the cover off the main thread, uploads the video with it,
 * and reports the result or the failure back to the page. Picker copies of the video are deleted afterwards.
 */
class AnchorVideoUpload(
    private val webView: WebView,
    private val selectedVideo: File
) {

    /**
     * Suspends until the whole flow finishes; errors are reported to the page rather than thrown
     * to the caller.
     */
    suspend operator fun invoke() {
        // Declared outside try so that finally can remove an extracted cover even when the upload
        // after it fails.
        var coverFile: File? = null
        try {
            // Stops uploads still in flight so they do not overlap with this one.
            S3Uploader.cancelAll()
            BridgeResponder.respond(webView, "anchorMaterialProgress", jsonFields = mapOf(
                kotlin.Pair("percent", 0), kotlin.Pair("speed", "0K/s")))
            // The cast lets the task be invoked with the IO coroutine scope as its receiver.
            val extraction = withContext(Dispatchers.IO) {
                (CoverExtractionTask(selectedVideo, null, 0) as suspend kotlinx.coroutines.CoroutineScope.() -> CompressResult).invoke(this)
            }
            coverFile = extraction.coverFile
            // Stays null when no cover was produced, and the upload then receives a null cover
            // path.
            val coverPath = coverFile?.absolutePath
            val videoResult = withContext(Dispatchers.IO) {
                CoverUpload(BridgeRecordCallback(webView, 2), selectedVideo.absolutePath, coverPath, extraction.duration).invoke()
            }
            val responseData = org.json.JSONObject().apply {
                put("path", videoResult.path)
                put("size", videoResult.size)
                put("ext", videoResult.ext)
                put("cover", videoResult.cover)
                put("duration", videoResult.duration)
            }
            BridgeResponder.respond(webView, "anchorMaterial",
                jsonData = responseData, code = 1,
                jsonFields = mapOf("mediaType" to "video"))
        } catch (e: Exception) {
            AppLogger.error(e, "anchorMaterial video error")
            // The cancelled flag lets the page tell a user cancel apart from a real failure.
            val isCancelled = S3Uploader.isCancellation(e)
            // A cancel gets its own fixed text; otherwise the exception message is used, with a
            // fallback text when it is null.
            val msg = if (isCancelled) "已取消上传" else (e.message ?: "上传失败")
            BridgeResponder.respond(webView, "anchorMaterial", code = 0,
                jsonFields = mapOf(
                    kotlin.Pair("mediaType", "video"),
                    kotlin.Pair("cancelled", isCancelled),
                    kotlin.Pair("msg", msg)))
        } finally {
            coverFile?.delete()
            // Only files whose path holds one of these markers are deleted, so a video stored
            // anywhere else is kept.
            if (selectedVideo.absolutePath.contains("bridge_media") ||
                selectedVideo.absolutePath.contains("picture_selector_pick")) {
                selectedVideo.delete()
            }
        }
    }
}
