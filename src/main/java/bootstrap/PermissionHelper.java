package bootstrap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Keeps track of the resumed activity, the one toasts are shown over. */
public final class PermissionHelper implements Application.ActivityLifecycleCallbacks {
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    private WeakReference<Activity> resumed = new WeakReference<>(null);

    private PermissionHelper() {
    }

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    /** The activity in the foreground, or null when none is. */
    public Activity getResumedActivity() {
        return resumed.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onActivityPaused(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only the resumed activity matters.
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the resumed activity matters.
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the resumed activity matters.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only the resumed activity matters.
    }
}
