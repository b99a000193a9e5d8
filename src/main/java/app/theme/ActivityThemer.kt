/*
 * Themes a MainActivity when setUp runs. applyTheme receives the activity's theme and a fresh
 * TypedValue. Below API 33, a HierarchyListener is attached to the decor view and is told whenever
 * children are added or removed.
 */
package app.theme

import android.content.res.Resources
import android.os.Build
import android.util.TypedValue
import android.view.ViewGroup
import compat.SplashScreenHelper as ThemerBase
import com.video.xm.MainActivity

class ActivityThemer(activity: MainActivity) : ThemerBase(activity, 12) {
    val hierarchyListener: HierarchyListener = HierarchyListener(this, activity)

    override fun setUp() {
        val activity = activity as MainActivity
        val value = TypedValue()
        val theme: Resources.Theme = activity.getTheme()
        applyTheme(theme, value)
        if (Build.VERSION.SDK_INT < 33) {
            (activity.getWindow().getDecorView() as ViewGroup).setOnHierarchyChangeListener(hierarchyListener)
        }
    }
}
