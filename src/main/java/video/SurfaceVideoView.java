package video;

import android.content.Context;
import android.view.SurfaceView;

import com.luck.picture.lib.widget.MediaPlayerView;

/** PictureSelector's {@link MediaPlayerView} with its surface as a field. */
public class SurfaceVideoView extends MediaPlayerView {
    /** The surface the video is drawn on; MediaPlayerView creates it once, in its constructor. */
    public final SurfaceView surfaceView;

    public SurfaceVideoView(Context context) {
        super(context);
        this.surfaceView = getSurfaceView();
    }
}
