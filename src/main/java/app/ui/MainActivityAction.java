/*
 * A zero-argument callback bound to MainActivity, with the job chosen by mode. Mode 0 returns the
 * activity itself, and mode 1 schedules loadH5Page on the UI thread through a MainActivityTask.
 * Mode 2 inflates the main layout into a MainBinding. Mode 3 ends the splash stage by styling the
 * system bars and hiding the splash view and overlay. Any other mode shows a non-cancelable
 * dialog. Modes 0 and 2 return the activity and the binding; the others return NoResult.INSTANCE.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.alert.DialogParams;
import app.binding.MainBinding;
import app.core.NoResult;
import app.dialog.DialogBuilder;
import app.functions.Action0;
import app.handlers.ActivityDialogListener;
import app.insets.SystemBarStyler;
import app.views.ViewUtils;

import com.fzksmsnh.skammn2.R;
import com.video.xm.MainActivity;
import com.video.xm.updater.widget.FlowingProgressBar;

public final class MainActivityAction implements Action0 {

    public final int mode;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int mode = this.mode;
        Object result = NoResult.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                int flag = MainActivity.DEFAULT_FLAG;
                return mainActivity;
            }
            case 1: {
                int flag = MainActivity.DEFAULT_FLAG;
                // MainActivityTask with mode 1 falls to its default branch, which calls
                // loadH5Page.
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 1));
                return result;
            }
            case 2: {
                int flag = MainActivity.DEFAULT_FLAG;
                // Inflate the main layout and bind its required views.
                View inflate = mainActivity.getLayoutInflater().inflate(R.layout.activity_main, null, false);
                // missingId moves ahead before each lookup, so a null result reports the view that
                // was not found; for example, a missing ivFakeSplash makes the exception name that
                // ID's resource.
                int missingId = R.id.flowingProgressBar;
                FlowingProgressBar flowingProgressBar = (FlowingProgressBar) ViewUtils.findChildView(inflate, R.id.flowingProgressBar);
                if (flowingProgressBar != null) {
                    missingId = R.id.ivFakeSplash;
                    AppCompatImageView appCompatImageView = (AppCompatImageView) ViewUtils.findChildView(inflate, R.id.ivFakeSplash);
                    if (appCompatImageView != null) {
                        // The inflated root itself must be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                        missingId = R.id.progressContainer;
                        ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewUtils.findChildView(inflate, R.id.progressContainer);
                        if (constraintLayout2 != null) {
                            missingId = R.id.tvProgressText;
                            TextView textView = (TextView) ViewUtils.findChildView(inflate, R.id.tvProgressText);
                            if (textView != null) {
                                missingId = R.id.webView;
                                WebView webView = (WebView) ViewUtils.findChildView(inflate, R.id.webView);
                                if (webView != null) {
                                    // The binding is built only when all five child lookups
                                    // succeed; any gap falls through to the exception below.
                                    return new MainBinding(constraintLayout, flowingProgressBar, appCompatImageView, constraintLayout2, textView, webView);
                                }
                            }
                        }
                    }
                }
                String resourceName = inflate.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 3: {
                // The getClass() call does nothing except throw NullPointerException when the
                // activity is null.
                mainActivity.getClass();
                SystemBarStyler.applySystemBars(mainActivity);
                // 8 is View.GONE, so the splash view also stops taking layout space.
                mainActivity.getBinding().splashView.setVisibility(8);
                mainActivity.hideOverlay();
                return result;
            }
            default: {
                int flag = MainActivity.DEFAULT_FLAG;
                // Non-cancelable "service unavailable" dialog.
                DialogBuilder builder = new DialogBuilder(mainActivity);
                DialogParams params = (DialogParams) builder.params;
                params.title = "\u670d\u52a1\u4e0d\u53ef\u7528";
                params.message = "\u5f53\u524d\u65e0\u53ef\u7528\u8282\u70b9\u670d\u52a1\uff0c\u8bf7\u540e\u53f0\u5173\u95edAPP\uff0c\u91cd\u65b0\u6253\u5f00APP\u5c1d\u8bd5\uff01";
                params.cancelable = false;
                // The positive button runs ActivityDialogListener in mode 1 against this activity.
                ActivityDialogListener dialogListener = new ActivityDialogListener(mainActivity, 1);
                params.positiveText = "\u6211\u77e5\u9053\u4e86";
                params.positiveListener = dialogListener;
                builder.create().show();
                return result;
            }
        }
    }
}
