package app.upload

/** Where an upload reports its progress; null when nobody listens. */
typealias UploadTarget = ((TransferProgress) -> Unit)?
