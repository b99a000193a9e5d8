package app.insets

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import app.playback.MultiplexDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object SystemBarStyler {
    val barColor = Color.parseColor("#1F2329")

    @JvmStatic
    fun applySystemBars(activity: Activity) {
        val window = activity.window
        // The controller implementation is chosen by SDK level, newest first.
        val controller = when {
            Build.VERSION.SDK_INT >= 35 -> WindowInsetsControllerCompat(window, window.decorView)
            Build.VERSION.SDK_INT >= 30 -> WindowInsetsControllerCompat(window, window.decorView)
            Build.VERSION.SDK_INT >= 26 -> WindowInsetsControllerCompat(window, window.decorView)
            else -> WindowInsetsControllerCompat(window, window.decorView)
        }
        controller.show(WindowInsetsCompat.Type.systemBars())
        controller.isAppearanceLightStatusBars = false
        controller.isAppearanceLightNavigationBars = false

        window.statusBarColor = barColor
        window.navigationBarColor = barColor
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val root = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val content = root?.getChildAt(0)
        // The content child is absent until a layout has been set, and then no listener is
        // installed.
        if (content != null) {
            // The decor view is passed as root, so the bar background views are added there rather
            // than inside the content.
            val listener = InsetsListener(window.decorView, 0, activity)
            ViewCompat.setOnApplyWindowInsetsListener(content, listener)
            // Forces an initial dispatch so padding applies without waiting for a change.
            content.requestApplyInsets()
        }
    }
}
