/*
 * Asks the server to exit the game and, after 500 ms, posts a runnable that shows the returned
 * message on the web view; if the request throws, it finishes the activity instead. Must run
 * inside a coroutine.
 */
package app.ui2

import api.GameApi
import callbacks.ExitMessageRunnable
import com.video.xm.bridge.ui.GameWebViewActivity
import app.net.NetworkHolder

/**
 * 负责向服务器取退出消息并延迟展示
 */
class ExitMessageFetcher(private val gameId: Long, private val activity: GameWebViewActivity) {
    suspend operator fun invoke() {
        try {
            val response = NetworkHolder.api.exitGame(gameId)
            // A null or blank server message falls back to a fixed success text.
            val msg = (if (response.message.isNullOrBlank()) "退出成功" else response.message)
            // If webView is null, nothing is posted.
            activity.webView?.postDelayed(ExitMessageRunnable(activity, 7, msg), 500)
        } catch (e: Exception) {
            activity.webView?.postDelayed({ activity.finish() }, 500)
        }
    }
}
