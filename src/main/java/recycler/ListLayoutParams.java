package recycler;

import android.view.ViewGroup;

/** Layout parameters of a child in a {@link ListLayout}: its size and margins. */
public class ListLayoutParams extends ViewGroup.MarginLayoutParams {
    public ListLayoutParams(int width, int height) {
        super(width, height);
    }

    public ListLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
