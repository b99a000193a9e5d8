package recycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list laid out horizontally in a view group: its width (kept current on every layout), its
 * paddings and children, and each child's edges. Its items carry no decorations, so a child's
 * decorated edges are the child's own.
 */
public class ListLayout {
    private final ViewGroup group;
    public int width;

    public ListLayout(ViewGroup group) {
        this.group = group;
        this.width = group.getWidth();
        group.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> this.width = right - left);
    }

    public int getPaddingLeft() {
        return this.group.getPaddingLeft();
    }

    public int getPaddingRight() {
        return this.group.getPaddingRight();
    }

    public View getChildAt(int index) {
        return this.group.getChildAt(index);
    }

    public static int getDecoratedLeft(View child) {
        return child.getLeft();
    }

    public static int getDecoratedRight(View child) {
        return child.getRight();
    }
}
