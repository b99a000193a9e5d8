package insets;

import android.view.Window;

import app.playback.MultiplexDelegate;

/** The system-bar controller from API 30 up (see InsetsControllerLegacy). */
public class InsetsControllerApi30 extends InsetsControllerLegacy {

    public InsetsControllerApi30(Window window, MultiplexDelegate keyboard) {
        super(window, keyboard);
    }
}
