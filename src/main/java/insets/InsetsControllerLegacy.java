package insets;

import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import app.playback.MultiplexDelegate;

import delegates.ViewDelegate;

import viewcompat.KeyboardController;

/**
 * A window's system-bar controller, built from the window and the keyboard controller of its decor
 * view (a MultiplexDelegate of kind 20), as newer androidx core builds its per-level
 * WindowInsetsControllerCompat implementations. This one is the oldest levels'. Core 1.5.0 picks the
 * platform's way inside WindowInsetsControllerCompat itself, so every level's controller works
 * through that.
 */
public class InsetsControllerLegacy {
    protected final WindowInsetsControllerCompat controller;

    public InsetsControllerLegacy(Window window, MultiplexDelegate keyboard) {
        this.controller = new WindowInsetsControllerCompat(window, viewOf(keyboard));
    }

    /** The view the keyboard controller works on: the window's decor view. */
    private static View viewOf(MultiplexDelegate keyboard) {
        Object target = keyboard.target;
        return target instanceof KeyboardController ? ((KeyboardController) target).view : ((ViewDelegate) target).view;
    }

    /** Shows the given system bars (WindowInsetsCompat.Type). */
    public void show(int types) {
        controller.show(types);
    }

    /** Dark status bar icons (true) or light ones (false). */
    public void setAppearanceLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    /** Dark navigation bar icons (true) or light ones (false). */
    public void setAppearanceLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }
}
