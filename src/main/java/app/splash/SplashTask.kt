/*
 * Runs one splash-screen action chosen by branch, with input cast to a type that depends on the
 * branch. Step is a number passed on as progress or put into a message. Branches 0 and 1 return a
 * result. The other branches act only by side effect and return Unit.
 */
package app.splash

import app.config.AppConfig
import app.shield.ShieldManager
import app.shield.ShieldRequest
import app.ui.ActivityIntentHandler
import com.video.xm.updater.widget.SplashBannerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

class SplashTask(val branch: Int,
                 val step: Int,
                 val input: Any?) : suspend (CoroutineScope) -> Unit {
    /** The form SplashBannerView constructs for its countdown: (banner, completion, branch). */
    constructor(input: Any?, completion: Continuation<*>?, branch: Int) : this(branch, 0, input)

    /** Runs the branch as a launched block (the countdown); a block's result is not used. */
    override suspend fun invoke(p1: CoroutineScope) {
        run()
    }

    suspend fun run(): Any? = when (branch) {
        0 -> {
            // With no shieldChecker set, the check yields false.
            AppConfig.shieldChecker?.check(input as String) ?: false
        }
        1 -> {
            val r = input as ShieldRequest
            ShieldManager.fetchGameDun(r.target)
        }
        2 -> {
            val pd = input as ActivityIntentHandler
            pd.invoke(step, "资源下载中...")
            Unit
        }
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val done = input as (Int, String) -> Any?
            done(99, "服务启动失败(第${step}次)")
            Unit
        }
        else -> {
            val banner = input as SplashBannerView
            // Ticks once a second. Starting from 3, the text shows 2 and then 1; the third tick
            // reaches 0, skips the text update and ends the loop after about 3 seconds.
            while (banner.countdownSeconds > 0) {
                delay(1000)
                banner.countdownSeconds--
                if (banner.countdownSeconds > 0) {
                    banner.countdownText.text = banner.countdownSeconds.toString()
                }
            }
            // cancelJobs runs before the finish callback, and that callback is skipped when it is
            // null.
            banner.cancelJobs()
            banner.onSkipOrFinish?.invoke()
            Unit
        }
    }
}
