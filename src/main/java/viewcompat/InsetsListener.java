/*
 * Lets a listener work with WindowInsetsSnapshot alone: androidx calls the WindowInsetsCompat
 * method, whose default body forwards to the snapshot method and returns its result.
 */
package viewcompat;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** androidx's {@link OnApplyWindowInsetsListener} taking and returning {@link WindowInsetsSnapshot}. */
public interface InsetsListener extends OnApplyWindowInsetsListener {
    WindowInsetsSnapshot onApplyWindowInsets(View view, WindowInsetsSnapshot insets);

    @Override
    default WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // A snapshot passes through as it is; any other WindowInsetsCompat is wrapped in a new
        // snapshot first.
        WindowInsetsSnapshot snapshot = insets instanceof WindowInsetsSnapshot ? (WindowInsetsSnapshot) insets : new WindowInsetsSnapshot(insets);
        return onApplyWindowInsets(view, snapshot);
    }
}
