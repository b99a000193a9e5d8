/*
 * Applies window insets to a view in one of two modes chosen by kind, and casts first and second
 * to different types in each mode. Kind 0 pads the view by the system bar insets. It also keeps
 * two tagged background strips in the root, one at the top and one at the bottom, each as tall as
 * its inset. Any other kind pads only the bottom for the navigation bar and sets the window flags
 * and the navigation bar color. Both modes return the insets as received, without consuming them.
 */
package app.insets

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.checks.IntHolder

/**
 * The types of first and second must match kind: a ViewGroup root and an Activity for kind 0,
 * otherwise a Window and an IntHolder, or the first insets pass throws ClassCastException.
 */
class InsetsListener(
    val first: Any,
    val kind: Int,
    val second: Any
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return when (kind) {
            0 -> {
                val root = first as ViewGroup
                val activity = second as Activity
                val bg = SystemBarStyler.barColor
                val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Only top and bottom are padded and side insets are ignored; with a top inset of
                // 63 and a bottom inset of 126 the padding becomes (0, 63, 0, 126).
                v.setPadding(0, barInsets.top, 0, barInsets.bottom)

                // The tag lookup lets later passes reuse the strip made on the first pass instead
                // of stacking new ones. The root must hold FrameLayout.LayoutParams, since the
                // else branch casts to them.
                var statusBar = root.findViewWithTag<View>("CUSTOM_STATUS_BAR_BG")
                if (statusBar == null) {
                    statusBar = View(activity).apply {
                        tag = "CUSTOM_STATUS_BAR_BG"
                        setBackgroundColor(bg)
                    }
                    // A 63 px top inset gives a 63 px tall strip, pinned by its gravity to the top
                    // of the root.
                    root.addView(
                        statusBar,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            barInsets.top
                        ).apply {
                            gravity = Gravity.TOP
                        }
                    )
                } else {
                    (statusBar.layoutParams as FrameLayout.LayoutParams).let {
                        it.height = barInsets.top
                        // Assigning layoutParams back makes the view request a layout, so the new
                        // height takes effect.
                        statusBar.layoutParams = it
                    }
                }

                // The same lookup-or-create steps as the status strip, but pinned to the bottom
                // and sized by the bottom inset.
                var navBar = root.findViewWithTag<View>("CUSTOM_NAV_BAR_BG")
                if (navBar == null) {
                    navBar = View(activity).apply {
                        tag = "CUSTOM_NAV_BAR_BG"
                        setBackgroundColor(bg)
                    }
                    root.addView(
                        navBar,
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            barInsets.bottom
                        ).apply {
                            gravity = Gravity.BOTTOM
                        }
                    )
                } else {
                    (navBar.layoutParams as FrameLayout.LayoutParams).let {
                        it.height = barInsets.bottom
                        navBar.layoutParams = it
                    }
                }
                insets
            }
            else -> {
                val window = first as Window
                val rec = second as IntHolder
                // Only the navigation bar's bottom inset is read here; the status bar plays no
                // part in this mode.
                val navBarInsetBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                val flags = window.attributes.flags
                // The window counts as immersive when either bit 512 or bit 1024 is set in its
                // flags.
                val isImmsive = (flags and 512) != 0 || (flags and 1024) != 0
                // Window values are written only when they differ, so a pass that changes
                // nothing schedules no further pass.
                if (isImmsive) {
                    // In immersive mode no padding is kept and the navigation bar is made
                    // transparent.
                    v.setPadding(0, 0, 0, 0)
                    if (window.navigationBarColor != Color.TRANSPARENT) window.navigationBarColor = Color.TRANSPARENT
                } else {
                    // Otherwise the view is lifted above the navigation bar. Translucency is
                    // cleared and bar backgrounds are drawn, so the color from rec shows.
                    v.setPadding(0, 0, 0, navBarInsetBottom)
                    if ((flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                    @Suppress("DEPRECATION")
                    if ((flags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) == 0) window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    if (window.navigationBarColor != rec.value) window.navigationBarColor = rec.value
                }
                insets
            }
        }
    }
}
