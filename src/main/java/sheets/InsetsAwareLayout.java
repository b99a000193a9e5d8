package sheets;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A layout that keeps its content clear of the system bars: it stores the left, top and right
 * window insets and pads itself by them (the bottom padding is left as it is).
 */
public class InsetsAwareLayout extends FrameLayout {
    public int leftInset;
    public int topInset;
    public int rightInset;

    public InsetsAwareLayout(Context context) {
        super(context);
    }

    public void applyInsets() {
        setPadding(this.leftInset, this.topInset, this.rightInset, getPaddingBottom());
    }
}
