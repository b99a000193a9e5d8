package delegates;

import android.view.View;

/**
 * The keyboard (IME) controller of a view below API 30, where the input method manager shows
 * and hides the keyboard for the focused view. {@code kind} is the delegate kind that made it.
 */
public final class ViewDelegate {
    public final View view;
    public final int kind;

    public ViewDelegate(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
