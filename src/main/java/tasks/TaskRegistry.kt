package tasks

import api.GameApi
import coroutines.BackgroundJob
import app.net.NetworkHolder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.concurrent.ConcurrentHashMap

/** The background random tasks: the sync job, and the job of each task that runs (by task id). */
object TaskRegistry {
    /** The running TaskSyncJob(1), started once by MainActivity.loadH5Page. */
    @JvmField
    @Volatile
    var syncJob: BackgroundJob? = null

    /** Where the sync job and its task jobs run. */
    @JvmField
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    /** The API the tasks are fetched from and reported to. */
    val api: GameApi
        get() = NetworkHolder.api

    /** The job of each launched task. */
    val jobs: MutableMap<Long, Job> = ConcurrentHashMap()

    /** The ids of the tasks whose job has not finished. */
    val runningIds: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}
