/*
 * Reacts to activity lifecycle events, with the behaviour set by an integer mode fixed at
 * construction. Every callback passes its activity to Checks.checkParameter, and
 * onActivitySaveInstanceState also passes its bundle. onActivityCreated is the only callback that
 * does more, and only when mode is not 0. For an activity whose class name starts with a set
 * library package prefix, it turns off navigation-bar contrast enforcement and paints the content
 * view grey. It also attaches an InsetsListener that gets insets again after every layout pass.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;


import app.checks.Checks;
import app.checks.IntHolder;
import app.insets.InsetsListener;
import app.range.TextMatch;
import app.viewcompat.InsetsListeners;

import com.fzksmsnh.skammn2.R;

import java.util.WeakHashMap;

public final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * With 0, onActivityCreated returns without touching the window; any other value enables the
     * window setup for matching activities; the other callbacks ignore it.
     */
    public final int mode;

    public ActivityCallbacks(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        int mode = this.mode;
        Checks.checkParameter(activity, "activity");
        switch (mode) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    // The API-33 setup call that stood here had no body in the code; none is made.
                    return;
                }
                return;
            default:
                // Only the picture picker's activities get the grey background and inset handling.
                if (TextMatch.startsWith(activity.getClass().getName(), "com.luck.picture.lib", false)) {
                    Window window = activity.getWindow();
                    // setNavigationBarContrastEnforced exists only from API 29, so older releases
                    // skip it and keep the platform default.
                    if (Build.VERSION.SDK_INT >= 29) {
                        window.setNavigationBarContrastEnforced(false);
                    }
                    View contentView = window.findViewById(android.R.id.content);
                    // The same statement that paints the background stores the grey colour in the
                    // holder; the InsetsListener receives the holder rather than a bare int.
                    IntHolder padding = new IntHolder();
                    contentView.setBackgroundColor(padding.value = activity.getColor(R.color.ps_color_grey));
                    InsetsListener insetsListener = new InsetsListener(window, 2, padding);
                    InsetsListeners.set(contentView, insetsListener);
                    // Insets are requested right away so the listener runs for the first layout,
                    // not only after the next inset change.
                    contentView.requestApplyInsets();
                    // Requesting insets after every global layout keeps the padding in step as the
                    // view tree changes; the listener is never removed in this code.
                    contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                        contentView.requestApplyInsets();
                    });
                    return;
                }
                return;
        }
    }

    /**
     * This and the callbacks below only check their parameters; mode does not change what they do.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                return;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                return;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                return;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                Checks.checkParameter(bundle, "outState");
                return;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                return;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int mode = this.mode;
        switch (mode) {
            default:
                Checks.checkParameter(activity, "activity");
                return;
        }
    }
}
