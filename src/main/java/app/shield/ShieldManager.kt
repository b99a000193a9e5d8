package app.shield

import app.config.AppConfig
import app.download.DownloadPaths
import app.insets.AppPrefs
import app.log.AppLogger
import app.splash.SplashTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import shield.ShieldSdk
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI

/**
 * The app's two shields ("两个盾", keys A and B): each maps a local port on 127.0.0.1 to the
 * backend ([AppConfig.shieldTarget]). [remapPorts] brings up the first one that works and points
 * the app's API and op hosts at it. Callers hold [mutex] while remapping.
 */
object ShieldManager {
    private const val CHECK_TIMEOUT_MILLIS = 3_000

    val mutex: Mutex = Mutex()

    /** The API base in use ("http://127.0.0.1:<port>", or "/api" without the shield). */
    @Volatile
    var apiBase: String = ""

    /** The op base in use. */
    @Volatile
    var opBase: String = ""

    /** The shields tried in the current remap round; 0 when no round is running. */
    @Volatile
    var retryCount: Int = 0

    init {
        // The check SplashTask 0 runs on a mapped base: its local port accepts a connection.
        if (AppConfig.shieldChecker == null) {
            AppConfig.shieldChecker = AppConfig.ShieldChecker { host -> canConnect(host) }
        }
    }

    /**
     * Tries shield A, then B. The first whose mapping passes the check becomes [apiBase]/[opBase],
     * [AppConfig.apiHost]/[AppConfig.opHost] and the cached hosts; null when both fail.
     */
    suspend fun remapPorts(): ShieldHosts? {
        val keys = listOf("A" to DownloadPaths.getKeyA(), "B" to DownloadPaths.getKeyB())
        for ((name, key) in keys) {
            retryCount++
            AppLogger.info("ShieldManager: 启动盾$name (第${retryCount}次尝试)")
            val started = withContext(Dispatchers.IO) { ShieldSdk.init(key) }
            if (!started) {
                AppLogger.warn("ShieldManager: 盾$name 启动失败")
                continue
            }
            val base = withContext(Dispatchers.IO) { SplashTask(1, 0, ShieldRequest(AppConfig.shieldTarget)).run() } as String?
            if (base == null) {
                AppLogger.warn("ShieldManager: 盾$name 端口映射失败")
                continue
            }
            if (withContext(Dispatchers.IO) { SplashTask(0, 0, base).run() } != true) {
                AppLogger.warn("ShieldManager: 盾$name 检测不通过 $base")
                continue
            }
            retryCount = 0
            apiBase = base
            opBase = base
            AppConfig.apiHost = apiBase.trimEnd('/')
            AppPrefs.putString("cache_api_host", AppConfig.apiHost)
            AppConfig.opHost = opBase.trimEnd('/')
            AppPrefs.putString("cache_op_host", AppConfig.opHost)
            AppLogger.info("ShieldManager: 盾$name 已映射 -> $base")
            return ShieldHosts(apiBase, opBase)
        }
        return null
    }

    /**
     * Maps a local port to [target] ("host:port") through the started shield; returns its base
     * "http://127.0.0.1:<port>", or null when the shield cannot reach the target.
     */
    suspend fun fetchGameDun(target: String): String? = withContext(Dispatchers.IO) {
        val port = ShieldSdk.getLocalPort(target)
        if (port > 0) "http://127.0.0.1:$port" else null
    }

    private fun canConnect(host: String): Boolean = try {
        val uri = URI(host)
        val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
        Socket().use { it.connect(InetSocketAddress(uri.host, port), CHECK_TIMEOUT_MILLIS) }
        true
    } catch (e: Exception) {
        false
    }
}
