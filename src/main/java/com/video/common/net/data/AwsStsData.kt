package com.video.common.net.data

/** Temporary S3 upload credentials; expiration is in epoch seconds. */
class AwsStsData {
    var bucket: String = ""
    var region: String = ""
    var prefix: String = ""
    var accessKeyId: String = ""
    var secretAccessKey: String = ""
    var sessionToken: String = ""
    var expiration: Long = 0
}
