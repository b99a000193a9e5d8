package app.anim;

import android.animation.ValueAnimator;

import com.video.xm.updater.widget.FlowingProgressBar;

/**
 * Feeds a FlowingProgressBar's animators into the bar. Mode 0: the fill animation sets progress;
 * mode 1: the endless flow animation sets the gradient offset. Either way the bar redraws.
 */
public final class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final FlowingProgressBar bar;
    public final int mode;

    public ProgressAnimatorListener(FlowingProgressBar bar, int mode) {
        this.bar = bar;
        this.mode = mode;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        if (mode == 0) {
            bar.progress = value;
        } else {
            bar.shaderOffset = value;
        }
        bar.invalidate();
    }
}
