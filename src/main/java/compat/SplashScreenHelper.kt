package compat

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import com.fzksmsnh.skammn2.R

/**
 * Brings the activity from its launch theme (the one showing the splash window background) to the
 * theme its launch theme names in `postSplashScreenTheme`. Called before the activity's
 * super.onCreate, so the content is inflated with the final theme.
 */
open class SplashScreenHelper(protected val activity: Activity) {

    /**
     * The form the app constructs it with: it passes kind 12, the only kind there is, so the number
     * selects nothing.
     */
    constructor(activity: Activity, kind: Int) : this(activity)

    /** Call before the activity's super.onCreate. */
    fun install() {
        setUp()
    }

    /** Applies the post-splash theme; a platform-specific helper adds its own steps. */
    protected open fun setUp() {
        applyTheme(activity.theme, TypedValue())
    }

    /** Switches to the post-splash theme when the current theme names one. */
    protected fun applyTheme(theme: Resources.Theme, value: TypedValue) {
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId)
        }
    }
}
