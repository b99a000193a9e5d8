package app.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.WebView
import app.config.AppConfig
import app.log.AppLogger
import com.luck.picture.lib.engine.ImageEngine
import com.video.xm.bridge.ui.BridgeMediaPickActivity
import holder.AppContextHolder
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONObject
import web.bridge.BridgeRecordCallback

/**
 * Sends the app's replies to the H5 page: one JSON object (type, then data, code, key, fileName where
 * given, plus the extra fields) posted to the page's window on the UI thread.
 */
object BridgeResponder {

    /** The engine the media picker loads its thumbnails and previews with. */
    @JvmField
    var imageEngine: ImageEngine? = app.picker.GlideEngine()

    /** A chooseImage/chooseVideo waiting for the pick screen's answer, and what to do with the files. */
    private class PendingPick(val kind: String, val webView: WebView, val cbMode: String,
                              val pick: ImagePick?, val config: JSONObject?)

    /** The one pick in progress; a new pick replaces one that never answered. */
    @Volatile
    private var pending: PendingPick? = null

    @JvmStatic
    fun respond(webView: WebView?, type: String, jsonData: Any? = null, code: Int? = null,
                key: String? = null, fileName: String? = null, jsonFields: Map<String, Any?>? = null) {
        if (webView == null) return
        val message = JSONObject()
        message.put("type", type)
        if (jsonData != null) message.put("data", jsonData)
        if (code != null) message.put("code", code)
        if (key != null) message.put("key", key)
        if (fileName != null) message.put("fileName", fileName)
        jsonFields?.forEach { (name, value) -> message.put(name, JSONObject.wrap(value) ?: JSONObject.NULL) }
        val script = "window.postMessage($message, '*')"
        webView.post { webView.evaluateJavascript(script, null) }
    }

    /** The Java form: [mask] marks the arguments left at their defaults, which are the nulls passed. */
    @JvmStatic
    fun respond(webView: WebView?, type: String, jsonData: Any?, code: Int?, key: String?,
                fileName: String?, jsonFields: Map<String, Any?>?, mask: Int) =
        respond(webView, type, jsonData, code, key, fileName, jsonFields)

    /**
     * Opens the pick screen for chooseImage, once the permissions are settled: [allowAlbum]/[allowCamera]
     * say which sources may be used. The picked files are compressed as [compress]/[quality] ask and
     * uploaded with [module] as their type, or, for cbMode "anchorMaterial", stored as material on S3.
     */
    @JvmStatic
    fun respondImage(webView: WebView, cbMode: String, module: String, compress: Boolean, quality: Int,
                     count: Int, allowCamera: Boolean, allowAlbum: Boolean) {
        startPick(PendingPick("chooseImage", webView, cbMode, ImagePick(module, compress, quality), null),
            "image", count, allowCamera, allowAlbum)
    }

    /** Opens the pick screen for chooseVideo: one video, uploaded as anchor material. */
    @JvmStatic
    fun respondVideo(webView: WebView, cbMode: String, config: JSONObject, allowCamera: Boolean, allowAlbum: Boolean) {
        startPick(PendingPick("chooseVideo", webView, cbMode, null, config), "video", 1, allowCamera, allowAlbum)
    }

    private fun startPick(request: PendingPick, mode: String, count: Int, allowCamera: Boolean, allowAlbum: Boolean) {
        if (!allowCamera && !allowAlbum) {
            fail(request, "permission denied")
            return
        }
        pending = request
        val context: Context = AppConfig.mainAction?.activity ?: request.webView.context
        val intent = Intent(context, BridgeMediaPickActivity::class.java)
            .putExtra("mode", mode)
            .putExtra("count", count)
            // Camera only: the pick screen opens the capture directly; otherwise the album shows a camera tile.
            .putExtra("from_camera", allowCamera && !allowAlbum)
            .putExtra("include_camera", allowCamera)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The pick screen's answer: the readable paths of the picked files ([success]), or an [error] when
     * none could be had. The pending chooseImage/chooseVideo uploads them in the app's scope (the pick
     * screen finishes at once); the uploads answer the page themselves.
     */
    @JvmStatic
    fun respond(error: String?, paths: List<String>, success: Boolean) {
        val request = pending
        if (request == null) {
            AppLogger.warn("BridgeResponder: pick result without a pending request")
            return
        }
        pending = null
        if (!success || paths.isEmpty()) {
            fail(request, error ?: "empty")
            return
        }
        AppContextHolder.scope.launch {
            when {
                request.kind == "chooseVideo" -> AnchorVideoUpload(request.webView, File(paths[0])).invoke()
                request.cbMode == "anchorMaterial" -> uploadAnchorImages(request.webView, paths)
                else -> for (path in paths) BridgeMediaUpload().uploadImage(request.pick, request.webView, File(path))
            }
        }
    }

    /** Images as anchor material: S3 upload with progress, saved as material, answered like the video path. */
    private suspend fun uploadAnchorImages(webView: WebView, paths: List<String>) {
        S3Uploader.cancelAll()
        val progress = BridgeRecordCallback(webView, 2)
        for (path in paths) {
            val file = File(path)
            try {
                val result = BridgeMediaUpload().uploadFile(path) { progress.invoke(it) }
                val data = JSONObject()
                    .put("path", S3Uploader.withLeadingSlash(result.path))
                    .put("size", result.size)
                    .put("ext", result.ext)
                respond(webView, "anchorMaterial", jsonData = data, code = 1, jsonFields = mapOf("mediaType" to "image"))
            } catch (e: Exception) {
                AppLogger.error(e, "anchorMaterial image error")
                val isCancelled = S3Uploader.isCancellation(e)
                val msg = if (isCancelled) "已取消上传" else (e.message ?: "上传失败")
                respond(webView, "anchorMaterial", code = 0,
                    jsonFields = mapOf("mediaType" to "image", "cancelled" to isCancelled, "msg" to msg))
                if (isCancelled) break
            } finally {
                // Only picker or bridge copies are deleted, as for videos.
                if (file.absolutePath.contains("bridge_media") || file.absolutePath.contains("picture_selector_pick")) {
                    file.delete()
                }
            }
        }
    }

    /** A pick that brought no file: anchor material answers as its upload would fail, chooseImage with code 0. */
    private fun fail(request: PendingPick, msg: String) {
        if (request.kind == "chooseVideo" || request.cbMode == "anchorMaterial") {
            val mediaType = if (request.kind == "chooseVideo") "video" else "image"
            respond(request.webView, "anchorMaterial", code = 0,
                jsonFields = mapOf("mediaType" to mediaType, "cancelled" to false, "msg" to msg))
        } else {
            respond(request.webView, "chooseImage", code = 0, jsonFields = mapOf("msg" to msg))
        }
    }
}
