/*
 * Ends the splash banner: it clears the banner's skip-or-finish callback, shows the activity's
 * overlay, fades the banner to transparent over 500 ms, and then runs a DeferredAction with code 5
 * holding the banner.
 */
package app.ui;

import app.core.NoResult;
import app.functions.Action0;
import app.support.DeferredAction;

import com.video.xm.MainActivity;
import com.video.xm.updater.widget.SplashBannerView;

public final class SplashFinishAction implements Action0 {

    public final SplashBannerView banner;
    public final MainActivity activity;

    public SplashFinishAction(SplashBannerView splashBannerView, MainActivity mainActivity) {
        this.banner = splashBannerView;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int flag = MainActivity.DEFAULT_FLAG;
        SplashBannerView banner = this.banner;
        // The callback is cleared before the fade starts, so the banner no longer holds this
        // action while it fades out.
        banner.setOnSkipOrFinish(null);
        MainActivity mainActivity = this.activity;
        mainActivity.showOverlay();
        banner.animate()
                .alpha(0.0f)
                .setDuration(500L)
                .withEndAction(new DeferredAction(mainActivity, 5, banner))
                .start();
        return NoResult.INSTANCE;
    }
}
