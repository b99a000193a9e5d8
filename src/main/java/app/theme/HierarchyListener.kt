package app.theme

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.window.SplashScreenView

/**
 * Watches the decor view of an activity started under the platform splash screen (API 31-32)
 * until the platform's SplashScreenView is added, then stops watching: the themer has already
 * switched to the post-splash theme, and the app runs no exit animation of its own.
 */
class HierarchyListener(val themer: ActivityThemer, val activity: Activity) : ViewGroup.OnHierarchyChangeListener {

    override fun onChildViewAdded(parent: View?, child: View?) {
        if (Build.VERSION.SDK_INT >= 31 && child is SplashScreenView) {
            (activity.window.decorView as ViewGroup).setOnHierarchyChangeListener(null)
        }
    }

    override fun onChildViewRemoved(parent: View?, child: View?) {
        // Only additions matter.
    }
}
