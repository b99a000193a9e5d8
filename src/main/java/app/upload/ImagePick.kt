package app.upload

/**
 * How a picked image is uploaded: [type] is the page's `config.module` (the upload's type field),
 * [compress] asks for a JPEG re-encode at [quality] (1..100) before it goes out.
 */
class ImagePick(val type: String, val compress: Boolean, val quality: Int)
