package app.download

import app.insets.AppPrefs
import app.log.AppLogger
import app.splash.SplashTask
import data.LocalServerController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.io.IOException

/** Starts the local server that serves the unpacked H5 bundle to the WebView. */
object ServerStarter {
    private const val MAX_ATTEMPTS = 3
    private const val RETRY_DELAY_MILLIS = 1_000L

    /** The local server's address, "http://127.0.0.1:<port>/"; empty until a server runs. */
    @JvmField
    @Volatile
    var baseUrl: String = ""

    /**
     * Serves [rootPath] on 127.0.0.1. Posts 99 "服务启动中", then tries up to three times: first on
     * the port saved in `local_server_port` (so the page keeps its origin), then on a free port,
     * posting "服务启动失败(第N次)" after each failure. On success [baseUrl] and
     * [LocalServerController.server] are set, 100 "服务启动完毕" is posted and [onResult] gets the
     * port; when every attempt fails it gets -1. Progress is posted on the main thread.
     */
    @JvmStatic
    suspend fun startServer(rootPath: String, progress: (Int, String) -> Unit, onResult: (Int) -> Unit): Boolean {
        onMain(ServiceStartLambda(progress, null, 0))
        val savedPort = AppPrefs.prefs.getInt("local_server_port", 0)
        for (attempt in 1..MAX_ATTEMPTS) {
            val port = if (attempt == 1) savedPort else 0
            val started = try {
                withContext(Dispatchers.IO) { LocalServerController.start(rootPath, port) }
            } catch (e: IOException) {
                AppLogger.error(e, "LocalServer 启动失败(第${attempt}次)，端口 $port")
                null
            }
            if (started != null) {
                AppLogger.info("LocalServer 已启动: $baseUrl")
                onMain(ServiceStartLambda(progress, null, 1))
                onResult(started.listeningPort)
                return true
            }
            withContext(Dispatchers.Main) { SplashTask(3, attempt, progress).run() }
            if (attempt < MAX_ATTEMPTS) delay(RETRY_DELAY_MILLIS)
        }
        onResult(-1)
        return false
    }

    /** Runs one of the app's progress lambdas (ProgressLambda, ServiceStartLambda) on the main thread. */
    @Suppress("UNCHECKED_CAST")
    suspend fun onMain(block: Function2<CoroutineScope, *, Any?>) {
        withContext(Dispatchers.Main, block as suspend CoroutineScope.() -> Any?)
    }
}
