/*
 * A Runnable bound to MainActivity that other callbacks run on the UI thread. Mode 0 hides the
 * loading overlay, detaches it from its parent and clears the field. Any other mode calls
 * loadH5Page.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.video.xm.MainActivity;

public final class MainActivityTask implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public MainActivityTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // Hide the loading overlay and detach it from its parent.
                View loadingOverlay = mainActivity.loadingOverlay;
                if (loadingOverlay != null) {
                    loadingOverlay.setVisibility(8);
                }
                // The field is read again; when it is null the parent is null and removal is
                // skipped, so a second run does nothing.
                View view2 = mainActivity.loadingOverlay;
                ViewParent parent = view2 != null ? view2.getParent() : null;
                // Only a ViewGroup parent can remove the view; any other parent type leaves it
                // attached.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(mainActivity.loadingOverlay);
                }
                // Clearing the field drops the activity's reference to the removed overlay.
                mainActivity.loadingOverlay = null;
                break;
            default:
                int flag = MainActivity.DEFAULT_FLAG;
                mainActivity.loadH5Page();
                break;
        }
    }
}
