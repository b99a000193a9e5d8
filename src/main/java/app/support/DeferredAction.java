package app.support;

import android.app.Activity;

import com.video.xm.MainActivity;
import com.video.xm.updater.widget.SplashBannerView;

import app.ui.MainActivityAction;

/**
 * A step MainActivity runs later on its UI thread. 5: the banner splash has faded out: drop the
 * banner and end the splash. 6: load the given URL in the main WebView.
 */
public final class DeferredAction implements Runnable {
    public final MainActivity activity;
    public final int mode;
    public final Object arg;

    public DeferredAction(Activity activity, int mode, Object arg) {
        this.activity = (MainActivity) activity;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 5:
                ((SplashBannerView) arg).release();
                new MainActivityAction(activity, 3).invoke();
                break;
            default:
                activity.getBinding().webView.loadUrl((String) arg);
                break;
        }
    }
}
