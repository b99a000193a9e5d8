/*
 * Opens the game screen from a navigateGameWebview message and drives its floating close ball with
 * synthetic touch gestures. drag sends one down, one move and one up event per gesture, then idles
 * 300 ms so the ball settles before its position is read. leave taps the ball, confirms the dialog
 * and waits until the screen finishes. After that, the backend's exitedGames list and the latest
 * toast show how the exit went. The last test removes the picture-in-picture feature before the
 * user leaves the screen.
 */
package com.video.xm;

import static com.video.xm.ScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import java.util.List;
import com.video.xm.bridge.ui.GameWebViewActivity;
import stubs.backend.BackendStandIn;

/** The game screen: the game page, the floating ball, leaving through exitGame, no picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class GameWebViewTest {
    /**
     * The game's platform_id is 7, the id the exit is later reported under, as the [7] checked
     * after leaving shows.
     */
    private static final String GAME = "{\"type\":\"navigateGameWebview\",\"url\":\"https://game.example/play?g=7\",\"platform_id\":\"7\"}";
    private BackendStandIn backend;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.backend();
        page = page();
        // Reset so that the toast checks in each test see only that test's toasts.
        ShadowToast.reset();
    }

    /** A finger goes down at (x, y), moves by (dx, dy) and lifts. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            // Down lands at (x, y). Move and up both land at (x + dx, y + dy), so each gesture
            // covers the whole distance in one step.
            MotionEvent event = MotionEvent.obtain(0, 0, action, down ? x : x + dx, down ? y : y + dy, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Gives the ball's move to a side time to finish before its position is checked.
        idleFor(300);
    }

    /** Taps the ball and confirms leaving; returns once the screen has closed. */
    private static void leave(GameWebViewActivity game) throws Exception {
        // A move of one pixel each way counts as a tap, not a drag, and it opens the exit
        // confirmation.
        drag(game.closeButton, 10, 10, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each poll advances the looper by 100 ms, so posted work can run before isFinishing is
        // read again.
        StandIns.runUntil(() -> {
            idleFor(100);
            return game.isFinishing();
        });
    }

    @Test
    public void gameLoadsAndItsBallDragsToASideAndLeavesThroughExitGame() throws Exception {
        backend.exitMessage = "下次再来";
        post(page, GAME);
        GameWebViewActivity game = open(GameWebViewActivity.class);
        assertEquals("https://game.example/play?g=7", shadowOf(game.webView).getLastLoadedUrl());

        View ball = game.closeButton;
        View root = (View) ball.getParent();
        // At the start the ball sits on the right edge, centred vertically. For example, a root
        // 1000 high with a ball 100 high puts y at 450.
        float right = root.getWidth() - ball.getWidth(), middle = (root.getHeight() - ball.getHeight()) / 2f;
        assertTrue(root.getWidth() > 0);
        assertEquals(right, ball.getX(), 0.5f);
        assertEquals(middle, ball.getY(), 0.5f);
        // A drag of 150 to the left moves the ball to the left edge, x 0, and keeps the 60 it
        // moved downward.
        drag(ball, 300, 200, -150, 60);
        assertEquals(0f, ball.getX(), 0.5f);
        assertEquals(middle + 60, ball.getY(), 0.5f);
        // A drag of 190 to the right returns it to the right edge. A move that large is not a tap,
        // so no dialog shows.
        drag(ball, 10, 10, 190, 0);
        assertEquals(right, ball.getX(), 0.5f);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Shrinking the root to half its width and a quarter of its height pulls the ball back
        // inside, to the right and bottom edges.
        root.layout(0, 0, root.getWidth() / 2, root.getHeight() / 4);
        idle();
        assertEquals(root.getWidth() - ball.getWidth(), ball.getX(), 0.5f);
        assertEquals(root.getHeight() - ball.getHeight(), ball.getY(), 0.5f);
        // A drag far above the top keeps the ball at y 0.
        drag(ball, 10, 10, 0, -5000);
        assertEquals(0f, ball.getY(), 0.5f);

        int exits = backend.exitedGames.size();
        leave(game);
        // Only the exits added by this leave are compared, because the list may already hold
        // earlier ones.
        assertEquals(List.of(7L), backend.exitedGames.subList(exits, backend.exitedGames.size()));
        // The toast shows the text that the backend returned for the exit.
        assertEquals("下次再来", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingShowsTheDefaultMessageOrClosesQuietlyWhenExitFails() throws Exception {
        post(page, GAME);
        leave(open(GameWebViewActivity.class));
        // With no message from the backend, the fixed default text is shown.
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // When the exit call fails, leave still sees the screen finish, but no toast appears.
        backend.exitAvailable = false;
        post(page, GAME);
        leave(open(GameWebViewActivity.class));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void leavingWithHomeWhereThereIsNoPictureInPictureSaysSo() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false);
        post(page, GAME);
        // The screen is built from the intent the message started, and userLeaving stands for
        // pressing Home. idle then lets the toast be posted.
        Robolectric.buildActivity(GameWebViewActivity.class, shadowOf(app()).getNextStartedActivity()).setup().userLeaving();
        idle();
        // The toast uses its own TextView, so its text is read from the view.
        assertEquals("您的设备不支持画中画模式！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
