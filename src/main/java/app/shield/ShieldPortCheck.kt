package app.shield

import app.config.AppConfig
import app.log.AppLogger
import kotlinx.coroutines.sync.withLock

/**
 * Remaps the shield ports after the API base [portName] failed, unless another
 * thread has already switched to a new port. Returns whether a usable shield exists.
 */
class ShieldPortCheck(val portName: String) {
    suspend operator fun invoke(input: Any?): Boolean {
        if (!AppConfig.shieldEnabled) return false
        ShieldManager.mutex.withLock {
            // A non-empty base that differs from the failed one means another caller already
            // remapped under this lock, so a second remap is skipped.
            if (ShieldManager.apiBase.length > 0 && ShieldManager.apiBase != portName) {
                AppLogger.info(null, "ShieldManager: 盾已被其他线程重启，当前使用新端口跳过重连")
                return true
            }
            AppLogger.info(null, "ShieldManager: 准备重新映射盾端口...")
            // This holds the same mutex as startup, so only one remap runs at a time.
            return ShieldManager.remapPorts() != null
        }
    }
}
