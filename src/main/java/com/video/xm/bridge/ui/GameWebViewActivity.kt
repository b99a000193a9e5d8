package com.video.xm.bridge.ui

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import app.ui2.DragTouchListener
import app.ui2.EmptyWebChromeClient
import app.ui2.ExitMessageFetcher
import app.ui2.PipUnsupportedNotifier
import app.ui2.VideoLayoutChangeListener
import base.BaseActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Full-screen game page (extras "url", "title", "platform_id"), with a floating ball that can be
 * dragged to either side; a tap on it (or back) asks whether to leave, and leaving tells the
 * server (exitGame) before the screen closes. The "show_type" extra is passed too; nothing reads it.
 */
class GameWebViewActivity : BaseActivity() {
    companion object {
        /** The class constant PipUnsupportedNotifier and VideoLayoutChangeListener read. */
        const val ZERO = 0
    }

    @JvmField
    var webView: WebView? = null

    /** The floating ball; VideoLayoutChangeListener keeps it inside the page. */
    @JvmField
    var closeButton: View? = null

    private var gameId = 0L

    /** Runs the exit call on the main thread; cancelled with the screen. */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url").orEmpty()
        title = intent.getStringExtra("title").orEmpty()
        gameId = intent.getStringExtra("platform_id")?.trim()?.toLongOrNull() ?: 0L

        val density = resources.displayMetrics.density
        val ballSize = (48 * density).toInt()
        val root = FrameLayout(this)
        root.setBackgroundColor(Color.BLACK)
        val web = WebView(this)
        root.addView(web, FrameLayout.LayoutParams(-1, -1))
        val ball = ImageView(this)
        ball.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        val padding = (10 * density).toInt()
        ball.setPadding(padding, padding, padding, padding)
        ball.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#80000000"))
        }
        root.addView(ball, FrameLayout.LayoutParams(ballSize, ballSize))
        webView = web
        closeButton = ball
        setContentView(root)

        ball.setOnTouchListener(
            DragTouchListener(
                Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.FloatRef(), Ref.BooleanRef(),
                ViewConfiguration.get(this).scaledTouchSlop, this
            )
        )
        // The first real layout puts the ball at the right edge, centred; later ones keep it inside.
        root.addOnLayoutChangeListener(
            VideoLayoutChangeListener(Ref.BooleanRef().apply { element = true }, this, ballSize)
        )
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = showExitDialog()
        })

        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mediaPlaybackRequiresUserGesture = false
        }
        web.webViewClient = WebViewClient()
        web.webChromeClient = EmptyWebChromeClient()
        web.loadUrl(url)
    }

    /** Asks whether to leave the game; leaving tells the server, then shows its message and closes. */
    fun showExitDialog() {
        AlertDialog.Builder(this)
            .setMessage("确定要退出游戏吗？")
            .setPositiveButton("退出") { _, _ ->
                scope.launch { ExitMessageFetcher(gameId, this@GameWebViewActivity)() }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /** Leaving with home keeps the game playing in a picture-in-picture window where the device has one. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= 26 &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) {
            enterPictureInPictureMode(PictureInPictureParams.Builder().build())
        } else {
            webView?.post(PipUnsupportedNotifier())
        }
    }

    override fun onDestroy() {
        scope.cancel()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
