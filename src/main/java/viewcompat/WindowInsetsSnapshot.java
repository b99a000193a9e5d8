/*
 * Wraps a WindowInsetsCompat so callers read its system-window left, top and right insets through
 * short getters; there is no bottom getter.
 */
package viewcompat;

import androidx.core.view.WindowInsetsCompat;

/** {@link WindowInsetsCompat} with short names for the system-window insets. */
public class WindowInsetsSnapshot extends WindowInsetsCompat {
    public WindowInsetsSnapshot(WindowInsetsCompat insets) {
        super(insets);
    }

    public int getLeftInset() {
        return getSystemWindowInsetLeft();
    }

    public int getTopInset() {
        return getSystemWindowInsetTop();
    }

    public int getRightInset() {
        return getSystemWindowInsetRight();
    }
}
