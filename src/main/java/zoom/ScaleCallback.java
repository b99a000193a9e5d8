package zoom;

/**
 * Told of each pinch-zoom step: the scale factor around the focus point, then the pan (photoview's
 * OnGestureListener, which declares the same, is package-private).
 */
public interface ScaleCallback {
    void onScale(float scaleFactor, float focusX, float focusY, float dx, float dy);
}
