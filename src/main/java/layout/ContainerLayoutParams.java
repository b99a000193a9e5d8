package layout;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The app's name for the layout parameters of a child of its ConstraintLayout root. */
public final class ContainerLayoutParams extends ConstraintLayout.LayoutParams {
    public ContainerLayoutParams(int width, int height) {
        super(width, height);
    }
}
