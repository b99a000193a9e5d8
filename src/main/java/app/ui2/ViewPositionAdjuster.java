/*
 * When run, moves the activity's close button back inside the given bounds by capping its position
 * on the right and bottom only.
 */
package app.ui2;

import android.view.View;

import com.video.xm.bridge.ui.GameWebViewActivity;

import kotlin.ranges.RangesKt;

public final class ViewPositionAdjuster implements Runnable {
	public final GameWebViewActivity activity;
	public final int width;
	public final int height;
	public final int offset;

	public ViewPositionAdjuster(GameWebViewActivity gameWebViewActivity, int width, int height, int offset) {
		this.activity = gameWebViewActivity;
		this.width = width;
		this.height = height;
		this.offset = offset;
	}

	@Override
	public final void run() {
		GameWebViewActivity gameWebViewActivity = this.activity;
		View buttonForX = gameWebViewActivity.closeButton;
		float x = buttonForX != null ? buttonForX.getX() : 0.0f;
		View buttonForY = gameWebViewActivity.closeButton;
		float y = buttonForY != null ? buttonForY.getY() : 0.0f;
		View buttonToMoveX = gameWebViewActivity.closeButton;
		int i = this.height;
		if (buttonToMoveX != null) {
			// Caps x at width minus the height field and y at offset minus it. With width 1080 and
			// height 60, an x of 1050 becomes 1020 while 900 stays.
			buttonToMoveX.setX(RangesKt.coerceAtMost(x, (float) (this.width - i)));
		}
		View buttonToMoveY = gameWebViewActivity.closeButton;
		if (buttonToMoveY != null) {
			buttonToMoveY.setY(RangesKt.coerceAtMost(y, (float) (this.offset - i)));
		}
	}
}
