/*
 * Places the activity's close button whenever the watched view is laid out with a nonzero size.
 * The shared BooleanRef marks the first such layout, which sets the position directly. Later
 * layouts post a ViewPositionAdjuster to keep the button inside the new bounds.
 */
package app.ui2;

import android.view.View;

import com.video.xm.bridge.ui.GameWebViewActivity;

import kotlin.jvm.internal.Ref.BooleanRef;

public final class VideoLayoutChangeListener implements View.OnLayoutChangeListener {
	public final BooleanRef state;
	public final GameWebViewActivity activity;
	public final int margin;

	public VideoLayoutChangeListener(BooleanRef booleanRef, GameWebViewActivity gameWebViewActivity, int margin) {
		this.state = booleanRef;
		this.activity = gameWebViewActivity;
		this.margin = margin;
	}

	@Override // android.view.View.OnLayoutChangeListener
	public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int flag = GameWebViewActivity.ZERO;
		int width = right - left;
		int height = bottom - top;
		// Layouts with zero width or height are skipped, so the first-layout flag stays set until
		// the view has a real size.
		if (width > 0 && height > 0) {
			BooleanRef booleanRef = this.state;
			boolean firstLayout = booleanRef.element;
			GameWebViewActivity gameWebViewActivity = this.activity;
			int margin = this.margin;
			if (firstLayout) {
				View xButton = gameWebViewActivity.closeButton;
				if (xButton != null) {
					// First placement: width 1080, height 600 and margin 60 give x 1020 and y 270.
					xButton.setX(width - margin);
				}
				View yButton = gameWebViewActivity.closeButton;
				if (yButton != null) {
					yButton.setY((height - margin) / 2.0f);
				}
				booleanRef.element = false;
				return;
			}
			View closeButton = gameWebViewActivity.closeButton;
			if (closeButton != null) {
				// Arguments go in as width, margin, height, so the adjuster caps x at width minus
				// margin and y at height minus margin.
				closeButton.post(new ViewPositionAdjuster(gameWebViewActivity, width, margin, height));
			}
		}
	}
}
