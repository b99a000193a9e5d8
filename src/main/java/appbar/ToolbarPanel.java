package appbar;

import android.view.Window;

import androidx.appcompat.widget.DecorToolbar;

/**
 * A toolbar serving as the action bar: the window callback that receives its menu events and
 * the decor toolbar that shows the menu (appcompat's ToolbarActionBar holds the same pair but is
 * package-private).
 */
public final class ToolbarPanel {
    public final Window.Callback windowCallback;
    public final DecorToolbar decorToolbar;

    public ToolbarPanel(DecorToolbar decorToolbar, Window.Callback windowCallback) {
        this.decorToolbar = decorToolbar;
        this.windowCallback = windowCallback;
    }
}
