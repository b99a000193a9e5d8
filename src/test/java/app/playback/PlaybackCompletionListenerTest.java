/*
 * Checks that PlaybackCompletionListener, told of a finished playback, reaches both listeners held
 * by a MultiplexDelegate, even though each listener removes itself from the list while it is being
 * told. The test records the order of the calls and expects "first" then "second".
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import com.luck.picture.lib.interfaces.OnPlayerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import video.SurfaceVideoView;

/** The end of a played video reaches every registered listener. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackCompletionListenerTest {

    @Test
    public void everyListenerHearsTheEndEvenWhenOneUnregistersOnTheWay() {
        // A CopyOnWriteArrayList lets a listener remove itself during the iteration: the iteration
        // walks a snapshot, so the removal neither throws nor skips the next listener.
        CopyOnWriteArrayList<OnPlayerListener> listeners = new CopyOnWriteArrayList<>();
        List<String> heard = new ArrayList<>();
        listeners.add(leavingAtEnd("first", heard, listeners));
        listeners.add(leavingAtEnd("second", heard, listeners));
        MultiplexDelegate registry = new MultiplexDelegate(0, false);
        registry.target = listeners;

        // A real MediaPlayer and view can be built here because Robolectric supplies the Android
        // classes.
        new PlaybackCompletionListener(registry, new SurfaceVideoView(RuntimeEnvironment.getApplication()))
                .onCompletion(new MediaPlayer());

        assertEquals(List.of("first", "second"), heard);
    }

    /** A listener that notes the end and then unregisters itself. */
    private static OnPlayerListener leavingAtEnd(String name, List<String> heard, List<OnPlayerListener> listeners) {
        return new OnPlayerListener() {
            @Override public void onPlayerError() { }
            @Override public void onPlayerReady() { }
            @Override public void onPlayerLoading() { }
            @Override public void onPlayerEnd() {
                heard.add(name);
                listeners.remove(this);
            }
        };
    }
}
