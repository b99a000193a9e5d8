package app.shield

import app.download.ChengZiInstallListener
import app.download.InstallResult
import app.insets.AppPrefs
import app.log.AppLogger
import com.chengzi.api.ChengZi
import com.video.common.net.data.TaskRandomData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tasks.TaskRegistry
import kotlin.coroutines.Continuation
import kotlin.time.Duration.Companion.seconds

/**
 * Suspend job with three modes:
 * 0 re-checks the shield port for the given API base on the IO dispatcher,
 * 1 keeps the random tasks in sync with the server while the scope is active,
 * 2 fetches the install attribution data once and stores it.
 */
class TaskSyncJob(val mode: Int) : suspend (CoroutineScope) -> Any {
    /** The form the launch sites construct: a launched block gets its completion from the launch. */
    constructor(mode: Int, completion: Continuation<*>?) : this(mode)

    /** Modes 1 and 2 as a launched block: the input is the block's scope (mode 0 takes a String). */
    override suspend fun invoke(p1: CoroutineScope): Any = invoke(input = p1)

    /**
     * The input type depends on the mode, and a mismatch throws ClassCastException. Every mode
     * other than 0 and 1 fetches the attribution.
     */
    suspend operator fun invoke(input: Any?): Any = when (mode) {
        0 -> {
            val apiBase = input as String
            withContext(Dispatchers.IO) { ShieldPortCheck(apiBase)(this) }
        }
        1 -> syncTasks(input as CoroutineScope)
        else -> fetchAttribution(input as CoroutineScope)
    }

    private suspend fun syncTasks(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                val response = TaskRegistry.api.fetchRandomTasks()
                if (response.isSuccess()) {
                    // A null list counts as empty, so every tracked job is cancelled.
                    val tasks: List<TaskRandomData> = response.data ?: emptyList()
                    val taskIds = tasks.mapNotNull { it.taskId }.toSet()

                    // Cancel the jobs of tasks the server no longer returns
                    val iterator = TaskRegistry.jobs.entries.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        if (entry.key !in taskIds) {
                            entry.value.cancel()
                            iterator.remove()
                        }
                    }

                    for (task in tasks) {
                        // Once the scope is cancelled, the rest of the list is skipped without
                        // launching.
                        if (!scope.isActive) continue
                        val taskId = task.taskId ?: continue
                        if (taskId in TaskRegistry.runningIds) continue
                        // At most 20 task jobs run at the same time
                        if (TaskRegistry.jobs.size >= 20 || !TaskRegistry.runningIds.add(taskId)) continue
                        val job = scope.launch { RetryJob(task, taskId, 1)(this) }
                        TaskRegistry.jobs[taskId] = job
                    }
                }
            } catch (e: Exception) {
                // Failures are retried in the next round
            }
            // The wait is a random 60 to 120 whole seconds, also after a failed round.
            delay((60..120).random().seconds)
        }
    }

    private suspend fun fetchAttribution(scope: CoroutineScope) {
        val result = suspendCancellableCoroutine<InstallResult> { continuation ->
            ChengZi.getInstall(ChengZiInstallListener(continuation), 10)
        }
        // Only code 0 is stored, and the result is dropped if the scope ended while waiting.
        if (result.code == 0 && scope.isActive) {
            val json = JSONObject()
            json.put("channel", result.channel)
            val dataJson = JSONObject()
            for ((key, value) in result.data) {
                dataJson.put(key, value)
            }
            json.put("data", dataJson)
            AppPrefs.putString("opConfig", json.toString())
            // The first-attribution flag is cleared only after opConfig is saved.
            AppPrefs.prefs.edit().putBoolean("isFirst_attribution", false).apply()
            AppLogger.debug("AttributionManager: 后台静默拉取归因数据成功")
        }
    }
}
