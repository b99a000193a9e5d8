package app.insets

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.ViewGroup
import androidx.lifecycle.h0
import app.playback.MultiplexDelegate
import z3.m_2
import n0.c2_2
import n0.d2_2
import n0.e2_2
import n0.f2
import n0.m0_2

object SystemBarStyler {
    val barColor = Color.parseColor("#1F2329")

    fun applySystemBars(activity: Activity) {
        val window = activity.window
        val multiplex = MultiplexDelegate(window.decorView as ViewGroup)
        // The controller implementation is chosen by SDK level, newest first.
        val controller = when {
            Build.VERSION.SDK_INT >= 35 -> f2(window, multiplex)
            Build.VERSION.SDK_INT >= 30 -> e2_2(window, multiplex)
            Build.VERSION.SDK_INT >= 26 -> d2_2(window, multiplex)
            else -> c2_2(window, multiplex)
        }
        controller.f0(519)
        controller.b0(false)
        controller.a0(false)

        window.statusBarColor = barColor
        window.navigationBarColor = barColor
        if (Build.VERSION.SDK_INT >= 29) {
            h0.u(window)
        }
        m_2.e0(window, false)

        val root = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val content = root.getChildAt(0)
        // The content child is absent until a layout has been set, and then no listener is
        // installed.
        if (content != null) {
            // The decor view is passed as root, so the bar background views are added there rather
            // than inside the content.
            val listener = InsetsListener(window.decorView, 0, activity)
            m0_2.c(content, listener)
            // Forces an initial dispatch so padding applies without waiting for a change.
            content.requestApplyInsets()
        }
    }
}
