package swipe;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * A {@link SwipeDismissBehavior} whose swipe direction can be read back (material keeps the
 * field package-private and has no getter).
 */
public class SwipeDirectionBehavior<V extends View> extends SwipeDismissBehavior<V> {
    private int swipeDirection = SWIPE_DIRECTION_ANY;

    @Override
    public void setSwipeDirection(int direction) {
        super.setSwipeDirection(direction);
        this.swipeDirection = direction;
    }

    public int getSwipeDirection() {
        return this.swipeDirection;
    }
}
