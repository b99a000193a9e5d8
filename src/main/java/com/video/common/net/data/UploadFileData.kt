package com.video.common.net.data

/** Where the backend stored an uploaded file. */
class UploadFileData {
    var url: String? = null
    var fileName: String? = null
}
