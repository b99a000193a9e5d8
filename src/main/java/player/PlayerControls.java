package player;

import state.StateListener;

/**
 * A video preview page: {@code stateListener} is told when the page is tapped (PictureSelector's
 * PreviewVideoHolder keeps its own listener protected).
 */
public class PlayerControls {
    public StateListener stateListener;
}
