package app.shield

import app.config.AppConfig
import app.insets.AppPrefs
import app.log.AppLogger
import com.blankj.utilcode.util.NetworkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Starts the shield once the network is connected and returns its hosts.
 * Without the shield the plain "/api" base is used; if no shield is usable,
 * [onShieldUnavailable] runs on the main thread and null is returned.
 */
class ShieldStartup(val onShieldUnavailable: () -> Unit) {
    suspend operator fun invoke(input: Any?): ShieldHosts? {
        if (!AppConfig.shieldEnabled) {
            ShieldManager.retryCount = 0
            ShieldManager.apiBase = "/api"
            AppConfig.apiHost = "/api".trimEnd('/')
            AppPrefs.putString("cache_api_host", AppConfig.apiHost)
            ShieldManager.opBase = ""
            AppConfig.opHost = "".trimEnd('/')
            AppPrefs.putString("cache_op_host", AppConfig.opHost)
            return ShieldHosts(ShieldManager.apiBase, ShieldManager.opBase)
        }
        delay(300)

        // The check repeats every 1.5 seconds with no limit until a connection exists.
        while (!NetworkUtils.isConnected()) {
            delay(1_500)
        }

        // This shares the lock with ShieldPortCheck, so startup and a remap never overlap.
        ShieldManager.mutex.withLock {
            val hosts = ShieldManager.remapPorts()
            if (hosts == null) {
                ShieldManager.retryCount = 0
                AppLogger.error("ShieldManager: 两个盾均不可用，流程终止")
                // The callback runs on the main thread while the mutex is still held.
                withContext(Dispatchers.Main) {
                    onShieldUnavailable()
                }
            }
            return hosts
        }
    }
}
