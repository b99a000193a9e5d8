package tasks

import app.insets.AppPrefs
import app.shield.TaskSyncJob
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The one-shot background start of the main page: fetches the install attribution (TaskSyncJob 2)
 * while it has not been stored yet (pref "isFirst_attribution", true until TaskSyncJob 2 stores it).
 */
class TaskInitJob(val mode: Int) : suspend (CoroutineScope) -> Unit {
    /** The form MainActivity constructs: (mode, completion); the launch supplies the completion. */
    constructor(mode: Int, completion: Continuation<*>?) : this(mode)

    override suspend fun invoke(p1: CoroutineScope) {
        if (AppPrefs.prefs.getBoolean("isFirst_attribution", true)) {
            TaskSyncJob(2)(p1)
        }
    }
}
