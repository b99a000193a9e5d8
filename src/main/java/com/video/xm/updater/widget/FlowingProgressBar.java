/*
 * Draws a rounded horizontal progress bar whose filled part carries a moving green gradient and a
 * centered percentage label. setProgress animates the stored progress toward a target bounded to
 * 0..100 over 250 ms, while flowAnimator loops for as long as the view is attached; each animator
 * reports to its own ProgressAnimatorListener, built with modes 0 and 1. onSizeChanged rebuilds
 * the gradient for the new width, and onDraw shifts it by shaderOffset on every frame.
 */
package com.video.xm.updater.widget;

import android.graphics.Color;
import android.view.animation.LinearInterpolator;

import app.record.RecordingController;

import app.anim.ProgressAnimatorListener;

import app.math.RangeUtils;

public final class FlowingProgressBar extends android.view.View {
    public static final int NONE = 0;
    public final android.graphics.Paint trackPaint;
    public final android.graphics.Paint progressPaint;
    public final android.graphics.Paint textPaint;
    public final android.graphics.RectF trackRect;
    public final android.graphics.RectF progressRect;
    public final float cornerRadius;
    /**
     * Displayed percentage, read by onDraw and used as the start value of each new setProgress
     * animation.
     */
    public float progress;
    /**
     * Null until the first size change; until then the fill is drawn without the moving gradient.
     */
    public android.graphics.LinearGradient shader;
    /**
     * Phase of the flowing gradient, turned by onDraw into a horizontal shift of minus twice the
     * phase times the width.
     */
    public float shaderOffset;
    public final android.graphics.Matrix shaderMatrix;
    /**
     * The in-flight setProgress animation, cancelled before the next one starts.
     */
    public android.animation.ValueAnimator animator;
    /** The endless flow animation; it runs while the view is attached to a window. */
    public final android.animation.ValueAnimator flowAnimator;

    public FlowingProgressBar(android.content.Context context, android.util.AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Paint flag 1 is ANTI_ALIAS_FLAG, which keeps the rounded corners smooth.
        android.graphics.Paint track = new android.graphics.Paint(1);
        track.setColor(Color.parseColor("#E0E0E0"));
        this.trackPaint = track;
        this.progressPaint = new android.graphics.Paint(1);
        android.graphics.Paint paint = new android.graphics.Paint(1);
        paint.setColor(-1);
        paint.setTextSize(RecordingController.dpToPx((float) 10));
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        this.textPaint = paint;
        this.trackRect = new android.graphics.RectF();
        this.progressRect = new android.graphics.RectF();
        this.cornerRadius = RecordingController.dpToPx((float) 6);
        this.shaderMatrix = new android.graphics.Matrix();
        // Endless animation that drives the flowing gradient offset.
        android.animation.ValueAnimator ofFloat = android.animation.ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        ofFloat.setDuration(1200);
        // -1 is ValueAnimator.INFINITE, so the animation runs while the view is attached, at
        // 1200 ms per cycle.
        ofFloat.setRepeatCount(-1);
        ofFloat.setInterpolator(new android.view.animation.LinearInterpolator());
        ofFloat.addUpdateListener(new ProgressAnimatorListener(this, 1));
        this.flowAnimator = ofFloat;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.flowAnimator.start();
    }

    @Override
    protected final void onDetachedFromWindow() {
        this.flowAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(android.graphics.Canvas canvas) {
        float width = (float) getWidth();
        float height = (float) getHeight();
        this.trackRect.set(0.0f, 0.0f, width, height);
        canvas.drawRoundRect(this.trackRect, this.cornerRadius, this.cornerRadius, this.trackPaint);
        // Fill width is the percentage of the full width; progress 40 on a 300 px bar fills 120
        // px, and 0 skips the fill entirely.
        width = (this.progress / (float) 100) * ((float) getWidth());
        if (width > 0.0f) {
            height = (float) getHeight();
            this.progressRect.set(0.0f, 0.0f, width, height);
            android.graphics.LinearGradient linearGradient = this.shader;
            if (linearGradient != null) {
                // The shift grows to twice the width over one animation cycle; phase 0.25 on a 300
                // px bar moves the gradient 150 px left, and REPEAT tiling fills in behind it.
                height = (-this.shaderOffset) * 2.0f;
                width = (float) getWidth();
                android.graphics.Matrix matrix = this.shaderMatrix;
                matrix.setTranslate(height * width, 0.0f);
                linearGradient.setLocalMatrix(matrix);
            }
            canvas.drawRoundRect(this.progressRect, this.cornerRadius, this.cornerRadius, this.progressPaint);
        }
        if (this.progress > 0.0f) {
            width = (float) getHeight();
            android.graphics.Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // The baseline puts the text's vertical centre on the bar's centre: half the height
            // minus the mean of ascent, which is negative, and descent.
            height = (width / 2.0f) - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
            // The label truncates toward zero, so 99.7 shows as 99%.
            canvas.drawText(((int) this.progress) + "%", ((float) getWidth()) / 2.0f, height, this.textPaint);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int parseColor = Color.parseColor("#4CAF50");
        int parseColor2 = Color.parseColor("#81C784");
        // The gradient spans twice the width with five alternating stops, so the colours swap
        // every half width and the pattern repeats once per view width.
        this.shader = new android.graphics.LinearGradient(0.0f, 0.0f, ((float) width) * 2.0f, 0.0f, new int[]{parseColor, parseColor2, parseColor, parseColor2, parseColor}, null, android.graphics.Shader.TileMode.REPEAT);
        this.progressPaint.setShader(this.shader);
    }

    public final void setProgress(int percentage) {
        // The target goes through RangeUtils.clamp with bounds 0 and 100.
        float target = RangeUtils.clamp(percentage, NONE, 100);
        android.animation.ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            // Cancelling the old animation and starting from the current progress keeps quick
            // successive updates continuous instead of jumping.
            valueAnimator.cancel();
        }
        this.animator = android.animation.ValueAnimator.ofFloat(new float[]{this.progress, target});
        android.animation.ValueAnimator valueAnimator2 = this.animator;
        if (valueAnimator2 != null) {
            valueAnimator2.setDuration(250);
            valueAnimator2.setInterpolator(new LinearInterpolator());
            valueAnimator2.addUpdateListener(new ProgressAnimatorListener(this, NONE));
            valueAnimator2.start();
        }
    }
}
