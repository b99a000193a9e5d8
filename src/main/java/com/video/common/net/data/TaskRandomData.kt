package com.video.common.net.data

/** A background task the backend hands out. */
class TaskRandomData {
    var taskId: Long? = null
}
