package app.shield

import app.log.AppLogger
import com.video.common.net.data.TaskRandomData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import tasks.TaskRegistry

/**
 * Runs one background task the server handed out: reports it to the server, trying again after a
 * failure (attempt [attempt] of [MAX_ATTEMPTS], waiting longer each time). When it ends, by success,
 * by the last failure or by cancellation, the task's slot in [TaskRegistry] is freed, so a later
 * sync round can start it again if the server still lists it.
 */
class RetryJob(val task: TaskRandomData, val taskId: Long, val attempt: Int) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            var current = attempt
            while (scope.isActive) {
                val done = try {
                    TaskRegistry.api.reportTask(taskId).isSuccess()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AppLogger.warn("RetryJob: 任务 $taskId 第${current}次执行失败: ${e.message}")
                    false
                }
                if (done) {
                    AppLogger.debug("RetryJob: 任务 $taskId 已完成")
                    return
                }
                if (current >= MAX_ATTEMPTS) return
                delay(RETRY_DELAY_MILLIS * current)
                current++
            }
        } finally {
            TaskRegistry.runningIds.remove(taskId)
            TaskRegistry.jobs.remove(taskId)
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 3
        const val RETRY_DELAY_MILLIS = 5_000L
    }
}
