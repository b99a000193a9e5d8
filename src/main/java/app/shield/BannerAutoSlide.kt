package app.shield

import com.video.xm.updater.widget.SplashBannerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation

/**
 * The splash banners' auto-slide: every [SplashBannerView.delayMillis] it moves the pager to the
 * next banner, wrapping to the first, for as long as there is more than one banner.
 */
class BannerAutoSlide(val banner: SplashBannerView) : suspend (CoroutineScope) -> Unit {
    /** The form SplashBannerView constructs: (banner, completion, mode); the launch supplies the completion. */
    constructor(banner: SplashBannerView, completion: Continuation<*>?, mode: Int) : this(banner)

    override suspend fun invoke(p1: CoroutineScope) {
        while (p1.isActive) {
            delay(banner.delayMillis)
            val pager = banner.bannerPager
            val count = pager.adapter?.itemCount ?: 0
            if (count <= 1) return
            pager.setCurrentItem((pager.currentItem + 1) % count, true)
        }
    }
}
