package app.upload

import app.net.NetworkHolder
import java.io.File

/**
 * Uploads a picked video for anchorMaterial: the video to S3 with progress to [onProgress], then its
 * cover (when one was extracted) without progress, then saves both as the user's material.
 * The result carries the S3 paths with a leading slash and the duration in seconds as text.
 */
class CoverUpload(
    private val onProgress: (TransferProgress) -> Any?,
    private val videoPath: String,
    private val coverPath: String?,
    private val duration: Double
) {

    suspend operator fun invoke(): VideoUploadResult {
        S3Uploader.checkNotCancelled()
        val video = File(videoPath)
        require(video.exists()) { "文件不存在" }
        val credentials = S3Uploader.fetchCredentials(VIDEO_TYPE)
        val uploaded = S3Uploader.uploadFile(video, credentials, "", { onProgress(it) }, video.extension)
        val cover = coverPath?.let { File(it) }?.takeIf { it.exists() }
        val coverPathOnS3 = if (cover == null) "" else
            S3Uploader.withLeadingSlash(S3Uploader.uploadFile(cover, credentials, "", null, cover.extension).path)
        S3Uploader.checkNotCancelled()
        val result = VideoUploadResult(
            S3Uploader.withLeadingSlash(uploaded.path), uploaded.size, uploaded.ext, coverPathOnS3, duration.toString())
        val response = NetworkHolder.api.saveMaterial(mapOf(
            "type" to VIDEO_TYPE.toString(),
            "path" to result.path,
            "size" to result.size.toString(),
            "ext" to result.ext,
            "cover" to result.cover,
            "duration" to result.duration
        ))
        if (!response.isSuccess()) {
            throw IllegalStateException(response.msg.ifEmpty { "保存素材失败" })
        }
        return result
    }

    private companion object {
        /** The upload/material type of a video; images are type 1 (BridgeMediaUpload). */
        const val VIDEO_TYPE = 2
    }
}
