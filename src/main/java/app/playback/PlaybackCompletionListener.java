/*
 * Handles the end of video playback: resets the player, tells each registered OnPlayerListener
 * that playback ended, then toggles the surface format on the video view.
 */
package app.playback;

import android.media.MediaPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

import com.luck.picture.lib.interfaces.OnPlayerListener;

import video.SurfaceVideoView;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MultiplexDelegate registry;
    public final SurfaceVideoView videoView;

    public PlaybackCompletionListener(MultiplexDelegate registry, SurfaceVideoView videoView) {
        this.registry = registry;
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        player.reset();
        // The registry's target must be the CopyOnWriteArrayList of OnPlayerListener built by
        // MultiplexDelegate's default kind; iteration runs over a snapshot of that list.
        for (Object listener : (CopyOnWriteArrayList) this.registry.target) {
            ((OnPlayerListener) listener).onPlayerEnd();
        }
        SurfaceVideoView videoView = this.videoView;
        // switching the surface format forces the last frame to be cleared
        videoView.surfaceView.getHolder().setFormat(-1);
        videoView.surfaceView.getHolder().setFormat(-2);
    }
}
