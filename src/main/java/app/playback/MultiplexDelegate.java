/*
 * Serves as one adapter class for many unrelated callback interfaces: each instance holds a kind
 * number and a target object, and each interface method casts target to the type it needs and
 * forwards to it. Several methods switch on kind to choose between two target types, while the
 * rest ignore kind and cast target directly. Constructors fix kind and build or receive target, so
 * a caller must only invoke the methods that match the target for that kind, or the cast throws
 * ClassCastException. PlaybackCompletionListener reads target as the listener list built by the
 * kind-only constructor.
 */
package app.playback;

import accessibility.ViewCommand;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import emoji.EmojiMetadata;
import emoji.EmojiProcessCallback;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.viewpager2.widget.ViewPager2;
import androidx.profileinstaller.ProfileInstallReceiver;

import appbar.ToolbarPanel;

import com.google.android.material.behavior.SwipeDismissBehavior;

import com.luck.picture.lib.photoview.OnViewTapListener;
import com.luck.picture.lib.photoview.PhotoViewAttacher;

import defaults.Defaults;

import delegates.ViewDelegate;

import okhttp3.internal.connection.RealConnectionPool;

import android.view.inputmethod.InputContentInfo;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.checks.Checks;

import androidx.appcompat.view.menu.MenuBuilder;


import player.PlayerControls;
import player.TaskRegistry;

import profiling.DiagnosticsListener;

import recycler.BoundsCallback;
import recycler.ListLayout;
import recycler.ListLayoutParams;

import com.google.android.material.shape.AdjustedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RelativeCornerSize;

import sheets.InsetsAwareLayout;

import swipe.SwipeDirectionBehavior;

import state.StateListener;

import okhttp3.internal.concurrent.TaskRunner;

import textview.TextViewHelper;

import java.util.concurrent.ThreadFactory;

import viewcompat.ContentInfoSource;
import viewcompat.InsetsListener;
import viewcompat.KeyboardController;
import viewcompat.WindowInsetsSnapshot;

import widgets.CallbackActionMenuView;

import zoom.ScaleCallback;
import zoom.ZoomAttacher;

public final class MultiplexDelegate implements EmojiProcessCallback, DiagnosticsListener, BoundsCallback, ScaleCallback, MenuBuilder.Callback, OnViewTapListener, InsetsListener, ContentInfoSource, ViewCommand {
    // selects which delegate behaviour this instance provides
    public final int kind;
    /**
     * Shared by every method as the object they delegate to. It is assigned by a constructor or
     * set directly; a method that dereferences it while it is null throws NullPointerException.
     */
    public Object target;

    /**
     * Sets only kind, leaving target null until it is assigned through the public field.
     */
    public MultiplexDelegate(int kind, boolean flag) {
        this.kind = kind;
    }

    @Override
    public Object self() {
        return this;
    }

    /**
     * The switch has only a default branch, so every kind reads the clip from target as a platform
     * ContentInfo, as getFlags, getSource and getWrapped do.
     */
    @Override
    public ClipData getClip() {
        switch (this.kind) {
            default:
                return ((ContentInfo) this.target).getClip();
        }
    }

    @Override
    public boolean perform(View view) {
        switch (this.kind) {
            // Kind 22 advances by one page with a smooth scroll, but only when user input is
            // enabled on the target pager, pageHost. It returns true either way.
            case 22:
                ViewPager2 pagerView = (ViewPager2) view;
                ViewPager2 pageHost = (ViewPager2) this.target;
                int nextItem = pagerView.getCurrentItem() + 1;
                ViewPager2 targetPager = pageHost;
                if (targetPager.isUserInputEnabled()) {
                    targetPager.setCurrentItem(nextItem, true);
                }
                return true;
            default:
                // Every other kind performs a swipe-dismiss. It returns false when canSwipeDismissView rejects the
                // view, and true once the view is dismissed, with or without a listener.
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
                if (swipeDismissBehavior.canSwipeDismissView(view)) {
                    // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
                    boolean rtl = view.getLayoutDirection() == 1;
                    int swipeDirection = ((SwipeDirectionBehavior) swipeDismissBehavior).getSwipeDirection();
                    int offset;
                    // Direction 0 under right-to-left or direction 1 under left-to-right moves the
                    // view left by its width; every other pairing moves it right. Example: width
                    // 300, direction 0, left-to-right gives an offset of +300.
                    if ((swipeDirection == 0 && rtl) || (swipeDirection == 1 && !rtl)) {
                        offset = -view.getWidth();
                    } else {
                        offset = view.getWidth();
                    }
                    view.offsetLeftAndRight(offset);
                    // The full-width shift and zero alpha are applied before the listener runs, so
                    // onDismiss receives a view that is already moved and transparent.
                    view.setAlpha(0.0f);
                    SwipeDismissBehavior.OnDismissListener dismissListener = swipeDismissBehavior.getListener();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(view);
                        return true;
                    }
                    return true;
                }
                return false;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // Kind 10 never consumes a selected item; other kinds pass it to the menu view's item
        // click listener and return its answer, or false when none is set.
        switch (this.kind) {
            case 10:
                return false;
            default:
                // appcompat 1.3.1 keeps the menu view's item click listener package-private, so the
                // delegate reads it from a CallbackActionMenuView, which records what was set.
                ActionMenuView.OnMenuItemClickListener clickListener = ((CallbackActionMenuView) this.target).getOnMenuItemClickListener();
                if (clickListener != null) {
                    return clickListener.onMenuItemClick(menuItem);
                }
                return false;
        }
    }

    /**
     * Right bound of the content area: layout width minus right padding, e.g. width 1080 and
     * padding 24 give 1056. It mirrors getParentStart, which returns the left padding.
     */
    @Override
    public int getParentEnd() {
        ListLayout layout = (ListLayout) this.target;
        return layout.width - layout.getPaddingRight();
    }

    /**
     * Checks whether the matched span [start, end) equals the target string. A mismatch returns
     * true and leaves metadata untouched; a match sets the exclusion flag and returns false. With
     * a null target TextUtils.equals is false for the non-null span, so every span returns true.
     */
    @Override
    public boolean handleEmoji(CharSequence charSequence, int start, int end, EmojiMetadata metadata) {
        switch (this.kind) {
            default:
                if (!TextUtils.equals(charSequence.subSequence(start, end), (String) this.target)) {
                    return true;
                }
                metadata.setExclusion(true);
                return false;
        }
    }

    /**
     * Copies the left, top and right insets into the layout before calling applyInsets; the bottom
     * inset is not copied. The same snapshot object is returned unchanged.
     */
    @Override
    public WindowInsetsSnapshot onApplyWindowInsets(View view, WindowInsetsSnapshot insets) {
        InsetsAwareLayout layout = (InsetsAwareLayout) this.target;
        layout.leftInset = insets.getLeftInset();
        layout.topInset = insets.getTopInset();
        layout.rightInset = insets.getRightInset();
        layout.applyInsets();
        return insets;
    }

    /**
     * Outer left edge of a child, margin included: decorated left minus left margin, e.g.
     * decorated left 40 with margin 8 gives 32. The view's layout params must be ListLayoutParams.
     */
    @Override
    public int getChildStart(View view) {
        return ListLayout.getDecoratedLeft(view) - ((ListLayoutParams) view.getLayoutParams()).leftMargin;
    }

    /**
     * Kind 8 notifies the PlayerControls listener and every other kind the TaskRegistry listener.
     * The tap coordinates are ignored, and a null listener makes the tap do nothing.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        switch (this.kind) {
            case 8:
                StateListener controlsListener = ((PlayerControls) this.target).stateListener;
                if (controlsListener != null) {
                    controlsListener.onStateChanged();
                    return;
                }
                return;
            default:
                StateListener registryListener = ((TaskRegistry) this.target).stateListener;
                if (registryListener != null) {
                    registryListener.onStateChanged();
                    return;
                }
                return;
        }
    }

    @Override
    public int getFlags() {
        switch (this.kind) {
            default:
                return ((ContentInfo) this.target).getFlags();
        }
    }

    /**
     * Logs one fixed debug message under the ProfileInstaller tag on every call.
     */
    @Override
    public void onDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        switch (this.kind) {
            // Kind 10 closes panel 108 when its overflow menu is showing. Otherwise it opens the
            // panel only if onPreparePanel accepts the menu.
            case 10:
                ToolbarPanel panel = (ToolbarPanel) this.target;
                Window.Callback callback = panel.windowCallback;
                if (panel.decorToolbar.isOverflowMenuShowing()) {
                    callback.onPanelClosed(108, menu);
                    return;
                } else if (callback.onPreparePanel(0, null, menu)) {
                    callback.onMenuOpened(108, menu);
                    return;
                } else {
                    return;
                }
            default:
                MenuBuilder.Callback menuCallback = ((CallbackActionMenuView) this.target).getMenuBuilderCallback();
                if (menuCallback != null) {
                    menuCallback.onMenuModeChange(menu);
                    return;
                }
                return;
        }
    }

    @Override
    public ContentInfo getWrapped() {
        switch (this.kind) {
            default:
                return (ContentInfo) this.target;
        }
    }

    /**
     * Turns a profile-install result code into a log line, then stores the code on the
     * ProfileInstallReceiver target. Codes 1 to 8, 10 and 11 have names; 9 and any other code log
     * an empty message.
     */
    @Override
    public void onResult(int code, Object data) {
        String str;
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        // Only codes 6, 7 and 8 go to Log.e with data as the throwable, so for them data must be a
        // Throwable or null or the cast fails. Other codes ignore data and log at debug level.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
        ((ProfileInstallReceiver) this.target).setResultCode(code);
    }

    /**
     * Forwards to the ListLayout's child at index; kind plays no part here or in the other
     * ListLayout bound methods.
     */
    @Override
    public View getChildAt(int index) {
        return ((ListLayout) this.target).getChildAt(index);
    }

    /**
     * The left bound of the content area is just the left padding, the counterpart of
     * getParentEnd.
     */
    @Override
    public int getParentStart() {
        switch (this.kind) {
            default:
                return ((ListLayout) this.target).getPaddingLeft();
        }
    }

    @Override
    public int getSource() {
        switch (this.kind) {
            default:
                return ((ContentInfo) this.target).getSource();
        }
    }

    /**
     * Outer right edge of a child, margin included: decorated right plus right margin, e.g. 200 +
     * 8 gives 208.
     */
    @Override
    public int getChildEnd(View view) {
        return ListLayout.getDecoratedRight(view) + ((ListLayoutParams) view.getLayoutParams()).rightMargin;
    }

    /**
     * RelativeCornerSize values pass through unchanged; any other size is wrapped in an
     * AdjustedCornerSize that subtracts the stroke inset. Example: STROKE style with width 4 gives
     * inset 2, so a 16px corner becomes 14px. A FILL style or zero width gives inset 0.
     */
    public CornerSize adjust(CornerSize extent) {
        if (extent instanceof RelativeCornerSize) {
            return extent;
        }
        MaterialShapeDrawable shape = (MaterialShapeDrawable) this.target;
        // getStrokeInsetLength() is private: half the stroke width while a stroke is drawn, else 0.
        boolean hasStroke = shape.getPaintStyle() != Paint.Style.FILL && shape.getStrokeWidth() > 0;
        float strokeInset = hasStroke ? shape.getStrokeWidth() / 2.0f : 0.0f;
        return new AdjustedCornerSize(-strokeInset, extent);
    }

    /**
     * A new ZoomAttacher wraps the PhotoViewAttacher on each call. The matrix is scaled about the
     * focus point, then translated by dx and dy, then applied. Example: at maximum scale a factor
     * of 1.1 returns early, while 0.9 goes through.
     */
    public void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy) {
        ZoomAttacher attacher = new ZoomAttacher((PhotoViewAttacher) this.target);
        // only zoom in while below the maximum scale; zooming out is always allowed
        if (!(attacher.getScale() < attacher.maxScale) && !(scaleFactor < 1.0F)) {
            return;
        }
        attacher.matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        attacher.matrix.postTranslate(dx, dy);
        attacher.applyMatrix();
    }

    /**
     * Only kind 19, the ContentInfo wrapper, formats its target; other kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 19:
                return "ContentInfoCompat{" + (ContentInfo) this.target + "}";
            default:
                return super.toString();
        }
    }

    /**
     * Takes kind and target as given, with no type check; the cast happens later in whichever
     * method is called.
     */
    public MultiplexDelegate(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Builds a fresh container per kind: 4 an insertion-ordered LinkedHashSet, 23 a LinkedHashMap,
     * 25 the shared Defaults.VALUE, and every other kind a CopyOnWriteArrayList, which
     * PlaybackCompletionListener iterates as its listener list.
     */
    public MultiplexDelegate(int kind) {
        this.kind = kind;
        switch (kind) {
            case 4:
                this.target = new LinkedHashSet();
                return;
            case 23:
                // Initial capacity 0, load factor 0.75 and access order true, so a get moves the
                // entry to the end and iteration runs from least to most recently used.
                this.target = new LinkedHashMap(0, 0.75f, true);
                return;
            case 25:
                this.target = Defaults.VALUE;
                return;
            default:
                this.target = new CopyOnWriteArrayList();
                return;
        }
    }

    /**
     * Kind 28 owns an OkHttp RealConnectionPool on the shared TaskRunner; timeUnit goes through
     * Checks before the pool is built.
     */
    public MultiplexDelegate(int maxIdleConnections, long keepAliveDuration, TimeUnit timeUnit) {
        this.kind = 28;
        Checks.checkNotNullParameter(timeUnit, "timeUnit");
        RealConnectionPool pool = new RealConnectionPool(TaskRunner.INSTANCE, maxIdleConnections, keepAliveDuration, timeUnit);
        this.target = pool;
    }

    /**
     * Kind 20: API 30 and above get a KeyboardController bound to the view, lower levels a
     * ViewDelegate.
     */
    public MultiplexDelegate(View view) {
        this.kind = 20;
        if (Build.VERSION.SDK_INT >= 30) {
            KeyboardController controller = new KeyboardController(view, 20);
            controller.view = view;
            this.target = controller;
            return;
        }
        this.target = new ViewDelegate(view, 20);
    }

    /**
     * Kind 27 wraps the text view in a new TextViewHelper.
     */
    public MultiplexDelegate(TextView textView) {
        this.kind = 27;
        this.target = new TextViewHelper(textView);
    }

    public MultiplexDelegate(Uri uri, ClipDescription clipDescription, Uri linkUri) {
        this.kind = 21;
        // API 25 and above wrap the platform input content; older versions use InputContentInfoCompat.
        if (Build.VERSION.SDK_INT >= 25) {
            this.target = new InputContentInfo(uri, clipDescription, linkUri);
        } else {
            this.target = new InputContentInfoCompat(uri, clipDescription, linkUri);
        }
    }

    /**
     * Kind 2: core size 0, an unbounded maximum and a SynchronousQueue hand each task straight to
     * an idle thread or to a new one from threadFactory. Idle threads end after 60 seconds.
     */
    public MultiplexDelegate(ThreadFactory threadFactory) {
        this.kind = 2;
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    /**
     * Kind 19. contentInfo.getClass() throws NullPointerException for a null argument before
     * anything is stored.
     */
    public MultiplexDelegate(ContentInfo contentInfo) {
        this.kind = 19;
        contentInfo.getClass();
        this.target = contentInfo;
    }
}
