package insets;

import android.view.Window;

import app.playback.MultiplexDelegate;

/** The system-bar controller from API 26 up (see InsetsControllerLegacy). */
public class InsetsControllerApi26 extends InsetsControllerLegacy {

    public InsetsControllerApi26(Window window, MultiplexDelegate keyboard) {
        super(window, keyboard);
    }
}
