/*
 * A static pass-through that lets callers register a view's window-insets listener without naming
 * ViewCompat; it keeps no state.
 */
package app.viewcompat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/** The app's name for ViewCompat.setOnApplyWindowInsetsListener. */
public final class InsetsListeners {
    private InsetsListeners() {
    }

    public static void set(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
