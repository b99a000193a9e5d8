/*
 * Full-screen splash overlay: a ViewPager2 of banners behind a top-end pill that shows a countdown
 * beside a skip label. While active is true it reacts to lifecycle events: ON_RESUME restarts the
 * countdown job (SplashTask) and, when the pager holds more than one item, the auto-slide job
 * (BannerAutoSlide); ON_PAUSE cancels both and ON_DESTROY calls release. Tapping the pill, or
 * resuming with no seconds left, cancels the jobs and calls onSkipOrFinish. release cancels the
 * jobs, detaches the adapter, stops observing the stored lifecycle, drops both callbacks and
 * removes the view from its parent.
 */
package com.video.xm.updater.widget;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.video.xm.MainActivity;

import app.functions.NoArgAction;
import app.functions.SuspendFunction2;

import app.record.RecordingController;

import app.splash.SplashTask;

import app.coroutines.CancellableJob;
import app.coroutines.CoroutineJob;
import app.coroutines.CoroutineScopes;

import app.dispatch.MainDispatcherProvider;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.shield.BannerAutoSlide;

@SuppressLint({"UseKtx", "ViewConstructor"})
public final class SplashBannerView extends FrameLayout implements LifecycleEventObserver {
    public static final int NONE = 0;
    public final ViewPager2 bannerPager;
    public final TextView countdownText;
    public long delayMillis;
    public NoArgAction onSkipOrFinish;
    public SuspendFunction2 onBannerClick;
    // Seconds left; a resume with zero or fewer ends the splash instead of restarting the
    // countdown.
    public int countdownSeconds;
    // Countdown job, replaced on each resume and cancelled on pause, skip or release.
    public CoroutineJob countdownJob;
    public CoroutineJob bannerJob;
    // Lifecycle this view is registered with; release unregisters from it and clears it.
    public Lifecycle lifecycle;
    public boolean active;

    public SplashBannerView(MainActivity activity) {
        super(activity);
        this.delayMillis = 1500L;
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // -16777216 is opaque black; being clickable and focusable lets the overlay take touches
        // so they don't reach views beneath it.
        setBackgroundColor(-16777216);
        setClickable(true);
        setFocusable(true);
        this.bannerPager = new ViewPager2(activity);
        this.bannerPager.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        addView(this.bannerPager);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        // 8388661 is Gravity.TOP | Gravity.END, placing the pill in the top trailing corner.
        layoutParams.gravity = 8388661;
        layoutParams.topMargin = RecordingController.dpToPx((float) 50);
        layoutParams.setMarginEnd(RecordingController.dpToPx((float) 20));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOnClickListener(v -> {
            // skip: ends the splash like the end of the countdown
            cancelJobs();
            if (this.onSkipOrFinish != null) {
                this.onSkipOrFinish.invoke();
            }
        });
        // Translucent grey shared by both halves of the pill.
        int parseColor = Color.parseColor("#80A8ACB4");
        float y = RecordingController.dpToPx((float) 40);
        int y2 = RecordingController.dpToPx((float) 28);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(parseColor);
        // Radii run in pairs for top-left, top-right, bottom-right and bottom-left, so the
        // countdown half is rounded on its left only and the skip half below on its right only,
        // together forming one pill.
        gradientDrawable.setCornerRadii(new float[]{y, y, 0.0f, 0.0f, 0.0f, 0.0f, y, y});
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, y2);
        // The 1 dp end margin leaves a thin gap between the two halves.
        layoutParams2.setMarginEnd(RecordingController.dpToPx(1.0f));
        this.countdownText = new TextView(activity);
        this.countdownText.setLayoutParams(layoutParams2);
        this.countdownText.setBackground(gradientDrawable);
        this.countdownText.setTextColor(-1);
        this.countdownText.setTextSize(14.0f);
        this.countdownText.setGravity(17);
        this.countdownText.setPadding(RecordingController.dpToPx((float) 12), 0, RecordingController.dpToPx((float) 8), 0);
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(parseColor);
        gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, y, y, y, y, 0.0f, 0.0f});
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, y2));
        textView.setBackground(gradientDrawable);
        textView.setText("跳过");
        textView.setTextColor(-1);
        textView.setTextSize(14.0f);
        textView.setGravity(17);
        textView.setPadding(RecordingController.dpToPx((float) 8), 0, RecordingController.dpToPx((float) 12), 0);
        linearLayout.addView(this.countdownText);
        linearLayout.addView(textView);
        addView(linearLayout);
    }

    public final SuspendFunction2 getOnBannerClick() {
        return this.onBannerClick;
    }

    public final NoArgAction getOnSkipOrFinish() {
        return this.onSkipOrFinish;
    }

    public final void setOnBannerClick(SuspendFunction2 suspendFunction2) {
        this.onBannerClick = suspendFunction2;
    }

    public final void setOnSkipOrFinish(NoArgAction noArgAction) {
        this.onSkipOrFinish = noArgAction;
    }

    @Override
    public final void
    onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Events are ignored entirely unless active is set.
        if (this.active) {
            switch (event) {
                case ON_RESUME:
                    // The old countdown is cancelled before deciding, so a resume never leaves two
                    // countdown jobs running.
                    CancellableJob countdown = this.countdownJob;
                    if (countdown != null) {
                        countdown.cancel(null);
                    }
                    // With 0 or fewer seconds the splash ends here; with 3 left the label shows
                    // "3" and a new countdown job starts on the main dispatcher.
                    if (this.countdownSeconds <= 0) {
                        cancelJobs();
                        NoArgAction callback = this.onSkipOrFinish;
                        if (callback != null) {
                            callback.invoke();
                        }
                    } else {
                        this.countdownText.setText(String.valueOf(this.countdownSeconds));
                        this.countdownJob = CoroutineScopes.launch(CoroutineScopes.createScope(MainDispatcherProvider.dispatcher), null, new SplashTask(this, null, 4), 3);
                    }
                    CancellableJob banner = this.bannerJob;
                    if (banner != null) {
                        banner.cancel(null);
                    }
                    // Auto-slide only when there is more than one banner.
                    RecyclerView.Adapter adapter = this.bannerPager.getAdapter();
                    if (!(adapter == null || adapter.getItemCount() <= 1)) {
                        // The auto-slide job is likewise rebuilt from scratch on every resume.
                        this.bannerJob = CoroutineScopes.launch(CoroutineScopes.createScope(MainDispatcherProvider.dispatcher), null, new BannerAutoSlide(this, null, 3), 3);
                        return;
                    }
                    return;
                case ON_PAUSE:
                    // Pausing stops both jobs; the next resume restarts them from the stored
                    // countdownSeconds.
                    cancelJobs();
                    return;
                case ON_DESTROY:
                    release();
                    return;
                default:
                    return;
            }
        }
    }

    // Null jobs are skipped and the references are kept, so later calls cancel the same jobs
    // again.
    public final void cancelJobs() {
        CancellableJob countdown = this.countdownJob;
        if (countdown != null) {
            countdown.cancel(null);
        }
        CancellableJob banner = this.bannerJob;
        if (banner != null) {
            banner.cancel(null);
        }
    }

    // Afterwards the view gets no more lifecycle events, holds no callbacks or adapter, and is no
    // longer in its parent.
    public final void release() {
        cancelJobs();
        this.bannerPager.setAdapter(null);
        Lifecycle observed = this.lifecycle;
        if (observed != null) {
            observed.removeObserver(this);
        }
        this.lifecycle = null;
        this.onSkipOrFinish = null;
        this.onBannerClick = null;
        ViewParent parent = getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
    }
}
