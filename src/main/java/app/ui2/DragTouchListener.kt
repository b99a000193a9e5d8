/*
 * Drags a view inside its parent once the finger moves past the touch slop, then snaps it to the
 * nearer left or right edge on release. A release without a drag counts as a tap and opens the
 * activity's exit dialog. The Ref boxes carry the grab offset, start point and drag flag from DOWN
 * through MOVE to UP or CANCEL.
 */
package app.ui2

import android.view.MotionEvent
import android.view.View
import com.video.xm.bridge.ui.GameWebViewActivity
import kotlin.jvm.internal.Ref
import kotlin.math.abs

// GameWebViewActivity 中的拖动处理器
class DragTouchListener(
    private val offsetX: Ref.FloatRef,
    private val offsetY: Ref.FloatRef,
    private val downRawX: Ref.FloatRef,
    private val downRawY: Ref.FloatRef,
    private val dragging: Ref.BooleanRef,
    private val touchSlop: Int,
    private val activity: GameWebViewActivity
) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Storing view position minus finger position keeps the grabbed point under the
                // finger when MOVE adds this offset back to rawX.
                offsetX.element = view.x - event.rawX
                offsetY.element = view.y - event.rawY
                downRawX.element = event.rawX
                downRawY.element = event.rawY
                dragging.element = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Slop is checked per axis: with slop 8, a move of 5 horizontally and 9 vertically
                // starts a drag.
                if (!dragging.element &&
                    (abs(event.rawX - downRawX.element) > touchSlop ||
                            abs(event.rawY - downRawY.element) > touchSlop)
                ) {
                    dragging.element = true
                    // Stops scrolling parents from stealing the gesture mid-drag.
                    view.parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging.element) {
                    val parent = view.parent as View
                    // Upper clamp first, then lower, so a view wider than its parent ends at 0.
                    val newX = (event.rawX + offsetX.element)
                        .coerceAtMost((parent.width - view.width).toFloat()).coerceAtLeast(0f)
                    val newY = (event.rawY + offsetY.element)
                        .coerceAtMost((parent.height - view.height).toFloat()).coerceAtLeast(0f)
                    // A duration of 0 applies the position at once, so the view tracks the finger.
                    view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                view.parent?.requestDisallowInterceptTouchEvent(false)
                // A cancel (the parent took the gesture) is no tap.
                if (!dragging.element && event.actionMasked == MotionEvent.ACTION_UP) {
                    // 点击了悬浮球
                    activity.showExitDialog()
                } else {

                    // 吸边
                    val parent = view.parent as View
                    val half = parent.width / 2f
                    // Example: with parent width 1000 and view width 100, x 380 has its center at
                    // 430 < 500 and goes to 0, while x 460 has its center at 510 and goes to 900.
                    val targetX = if (view.x + view.width / 2f < half) {
                        0f
                    } else {
                        (parent.width - view.width).toFloat()
                    }
                    view.animate()
                        .x(targetX)
                        .setDuration(200)
                        .start()
                }
                return true
            }
        }
        // Other actions, such as extra pointers, are not consumed.
        return false
    }
}
