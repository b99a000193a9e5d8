package app.upload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import holder.AppContextHolder
import java.io.File
import java.io.FileOutputStream

/**
 * Prepares a picked image for upload. When [pick] asks for compression, the image is re-encoded as a
 * JPEG at the pick's quality into the cache's bridge_media folder; that temporary file is also put in
 * [out] so the caller can delete it afterwards. Otherwise, or when the image cannot be decoded, the
 * source itself is uploaded.
 */
class ExtractTempFile(
    private val pick: ImagePick?,
    private val source: File,
    private val out: Array<File?>
) {

    operator fun invoke(): File {
        if (pick == null || !pick.compress) return source
        val bitmap = BitmapFactory.decodeFile(source.absolutePath) ?: return source
        try {
            val dir = File(AppContextHolder.getContext().cacheDir, "bridge_media")
            if (!dir.exists()) dir.mkdirs()
            val target = File(dir, "compress_" + System.currentTimeMillis() + ".jpg")
            out[0] = target
            FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, pick.quality, it) }
            return target
        } finally {
            bitmap.recycle()
        }
    }
}
