package app.binding;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video.xm.updater.widget.FlowingProgressBar;

/** The views of layout activity_main that MainActivity works with, bound once after inflation. */
public final class MainBinding {
    public final ConstraintLayout root;
    public final FlowingProgressBar flowingProgressBar;
    /** The full-screen fake splash image (R.id.ivFakeSplash). */
    public final AppCompatImageView splashView;
    public final ConstraintLayout progressContainer;
    public final TextView tvProgressText;
    public final WebView webView;

    public MainBinding(ConstraintLayout root, FlowingProgressBar flowingProgressBar, AppCompatImageView splashView,
            ConstraintLayout progressContainer, TextView tvProgressText, WebView webView) {
        this.root = root;
        this.flowingProgressBar = flowingProgressBar;
        this.splashView = splashView;
        this.progressContainer = progressContainer;
        this.tvProgressText = tvProgressText;
        this.webView = webView;
    }
}
