package callbacks;

import android.widget.Toast;

import com.video.xm.bridge.ui.GameWebViewActivity;

/** Shows the server's exit message (or its default text), then closes the game screen. */
public final class ExitMessageRunnable implements Runnable {
    public final GameWebViewActivity activity;
    /** The tag its caller gives this task (7 for the exit message); it has no other behaviour. */
    public final int mode;
    public final String message;

    public ExitMessageRunnable(GameWebViewActivity activity, int mode, String message) {
        this.activity = activity;
        this.mode = mode;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
