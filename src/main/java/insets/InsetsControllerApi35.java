package insets;

import android.view.Window;

import app.playback.MultiplexDelegate;

/** The system-bar controller from API 35 up (see InsetsControllerLegacy). */
public final class InsetsControllerApi35 extends InsetsControllerApi30 {

    public InsetsControllerApi35(Window window, MultiplexDelegate keyboard) {
        super(window, keyboard);
    }
}
