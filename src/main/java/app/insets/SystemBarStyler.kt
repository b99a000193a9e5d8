/*
 * Styles an activity's system bars with one fixed color and gives the first child of the content
 * view bar padding. The window is set not to fit system windows, so content draws under the bars.
 * An InsetsListener in kind 0 then restores the padding and places colored strips behind the bars.
 */
package app.insets

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import app.playback.MultiplexDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import insets.InsetsControllerApi26
import insets.InsetsControllerApi30
import insets.InsetsControllerApi35
import insets.InsetsControllerLegacy

object SystemBarStyler {
    /**
     * InsetsListener paints its strips with this same value, so the strips match the bar colors
     * set below.
     */
    val barColor = Color.parseColor("#1F2329")

    @JvmStatic
    fun applySystemBars(activity: Activity) {
        val window = activity.window
        val multiplex = MultiplexDelegate(window.decorView as ViewGroup)
        // The controller class is picked by SDK level, and each one gets the window and one
        // MultiplexDelegate wrapping the decor view.
        val controller = when {
            Build.VERSION.SDK_INT >= 35 -> InsetsControllerApi35(window, multiplex)
            Build.VERSION.SDK_INT >= 30 -> InsetsControllerApi30(window, multiplex)
            Build.VERSION.SDK_INT >= 26 -> InsetsControllerApi26(window, multiplex)
            else -> InsetsControllerLegacy(window, multiplex)
        }
        controller.show(WindowInsetsCompat.Type.systemBars())
        controller.setAppearanceLightStatusBars(false)
        controller.setAppearanceLightNavigationBars(false)

        window.statusBarColor = barColor
        window.navigationBarColor = barColor
        if (Build.VERSION.SDK_INT >= 29) {
            window.isNavigationBarContrastEnforced = false
        }
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val root = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // If the content view has no child, no listener is set and nothing receives bar padding.
        val content = root?.getChildAt(0)
        if (content != null) {
            val listener = InsetsListener(window.decorView, 0, activity)
            ViewCompat.setOnApplyWindowInsetsListener(content, listener)
            // Requests an insets pass, so the listener runs now instead of waiting for the next
            // insets change.
            content.requestApplyInsets()
        }
    }
}
