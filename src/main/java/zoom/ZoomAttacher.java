package zoom;

import android.graphics.Matrix;

import com.luck.picture.lib.photoview.PhotoViewAttacher;

/**
 * One zoom step on a photo view's attacher. PhotoViewAttacher keeps its maximum scale, its
 * supplementary matrix and checkAndDisplayMatrix() private, so this reads them through
 * getMaximumScale() and getSuppMatrix(), and {@link #applyMatrix()} writes the matrix back with
 * setDisplayMatrix(), which checks the bounds and displays it.
 */
public final class ZoomAttacher {
    private final PhotoViewAttacher attacher;
    public final float maxScale;
    public final Matrix matrix = new Matrix();

    public ZoomAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
        this.maxScale = attacher.getMaximumScale();
        attacher.getSuppMatrix(this.matrix);
    }

    public float getScale() {
        return this.attacher.getScale();
    }

    public void applyMatrix() {
        this.attacher.setDisplayMatrix(this.matrix);
    }
}
