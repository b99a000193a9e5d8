package player;

import state.StateListener;

/**
 * An image preview page: {@code stateListener} is told when the page is tapped (PictureSelector's
 * PreviewImageHolder keeps its own listener protected).
 */
public class TaskRegistry {
    public StateListener stateListener;
}
