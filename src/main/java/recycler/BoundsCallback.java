package recycler;

import android.view.View;

/**
 * The horizontal edges a bounds check compares: the parent's inner start and end and each
 * child's start and end (recyclerview's ViewBoundsCheck.Callback is package-private).
 */
public interface BoundsCallback {
    View getChildAt(int index);

    int getParentStart();

    int getParentEnd();

    int getChildStart(View view);

    int getChildEnd(View view);
}
