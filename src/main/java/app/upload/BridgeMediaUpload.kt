/*
 * Holds two upload routes for the web bridge. uploadFile sends a file to storage with credentials
 * from S3Uploader and then registers it through saveMaterial. It throws on any failure and leaves
 * reporting to its caller. uploadImage prepares an upload source on the IO dispatcher, posts it as
 * multipart form data and answers the page's chooseImage callback. Every error except coroutine
 * cancellation is answered with code 0, and temporary files are removed in finally.
 */
package app.upload

import android.webkit.WebView
import app.log.AppLogger
import app.net.NetworkHolder
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class BridgeMediaUpload {

    /**
     * Cancellation is checked before the transfer and again after it, so a cancel made during the
     * upload stops the flow before the material is saved.
     */
    suspend fun uploadFile(filePath: String, target: UploadTarget): UploadResult {
        S3Uploader.checkNotCancelled()
        val file = File(filePath)
        // A missing file makes require throw an IllegalArgumentException carrying this fixed
        // message.
        require(file.exists()) { "文件不存在" }
        val credentials = S3Uploader.fetchCredentials(1)
        val bucket = credentials.bucket
        val tuple = S3Uploader.uploadFile(file, credentials, bucket, target, extension = "js")
        S3Uploader.checkNotCancelled()
        val map = mapOf(
            "type" to "1",
            "path" to S3Uploader.withLeadingSlash(tuple.path),
            "size" to tuple.size.toString(),
            "ext" to tuple.ext
        )
        val response = NetworkHolder.api.saveMaterial(map)
        if (!response.isSuccess()) {
            // An empty server message is replaced with a fallback text, so the exception always
            // has a message.
            throw IllegalStateException(response.msg.ifEmpty { "保存素材失败" })
        }
        return tuple
    }

    suspend fun uploadImage(pick: ImagePick?, webView: WebView, selectedMedia: File) {
        // Receives the temporary file made while preparing the upload, so it can be removed afterwards
        val compressedFile = arrayOfNulls<File?>(1)
        try {
            val uploadSource = withContext(Dispatchers.IO) {
                // The task may store a temporary file in compressedFile[0] and returns the file to
                // send.
                ExtractTempFile(pick, selectedMedia, compressedFile).invoke()
            }

            // With no pick, the type part is sent as an empty string.
            val typeBody = (pick?.type ?: "").toRequestBody("text/plain".toMediaType())
            val fileBody = MultipartBody.Part.createFormData("file", uploadSource.name,
                uploadSource.asRequestBody("image/*".toMediaType()))
            val response = withContext(Dispatchers.IO) {
                NetworkHolder.api.uploadFile(typeBody, fileBody)
            }
            // Success needs both the success flag and a non-null data body; otherwise the else
            // branch reports failure.
            if (response.isSuccess() && response.data != null) {
                val uploadData = response.data!!
                val resultJson = org.json.JSONObject().apply {
                    put("fileName", uploadData.fileName)
                    put("url", uploadData.url)
                }
                BridgeResponder.respond(
                    webView, "chooseImage",
                    jsonData = resultJson
                )
            } else {
                // A failure answers chooseImage with code 0 and the server's message.
                AppLogger.log("BridgeMediaPicker uploadFile2 fail: code=${response.code} msg=${response.msg}")
                BridgeResponder.respond(webView, "chooseImage", code = 0, jsonFields = mapOf("msg" to response.msg.ifEmpty { "上传失败" }))
            }
        } catch (e: Exception) {
            // Coroutine cancellation is rethrown so it spreads to the caller, and the page gets no
            // answer in that case.
            if (e is CancellationException) throw e
            AppLogger.error(e, "BridgeMediaPicker uploadFile2 error")
            BridgeResponder.respond(webView, "chooseImage", code = 0, jsonFields = mapOf("msg" to (e.message ?: "上传失败")))
        } finally {
            // The temporary file is deleted only when it differs from the picked file, because the
            // picked file is handled by the next check.
            compressedFile[0]?.takeIf { it.exists() && it.absolutePath != selectedMedia.absolutePath }?.delete()
            if (selectedMedia.absolutePath.contains("bridge_media") ||
                selectedMedia.absolutePath.contains("picture_selector_pick")) {
                selectedMedia.delete()
            }
        }
    }
}
