package viewcompat;

import android.view.View;

/**
 * The keyboard (IME) controller of a view on API 30 and above, where the window's insets
 * controller shows and hides the keyboard. {@code kind} is the delegate kind that made it.
 */
public final class KeyboardController {
    public final int kind;
    public View view;

    public KeyboardController(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
