package coroutines

import app.coroutines.CoroutineJob
import kotlinx.coroutines.Job

/**
 * The Job CoroutineLauncher.launch hands back: the launched coroutine's own Job, under the names
 * the app's callers hold it by. Everything is the coroutine's Job's.
 */
class BackgroundJob(job: Job) : CoroutineJob, Job by job
