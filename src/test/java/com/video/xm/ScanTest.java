/*
 * Drives the scan flow under Robolectric. A scan message is posted through the page's bridge, and
 * the test opens the ScanActivity that the message starts. It then feeds that screen the scanner's
 * result and collects the replies the page received. Each scan also delivers a second, late result
 * after the screen has finished, so the one-element assertions check that only one answer reaches
 * the page per request. The failure test also covers a missing scanner app, by turning on activity
 * checking, and a missing main activity action, by clearing AppConfig.mainAction.
 */
package com.video.xm;

import static com.video.xm.ScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.util.*;
import app.config.AppConfig;
import app.ui.MainActivityAction;
import com.video.xm.bridge.ui.ScanActivity;

/** Scan: the page's scan message, the scanner app's answer, scanResult / scanFail once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class ScanTest {
    private WebView page;
    private ScanActivity screen;

    @After
    public void tearDown() {
        // With checking off, starting an activity that no app handles is not an error; the failure
        // test turns checking on partway through.
        shadowOf(app()).checkActivities(false);
    }

    /** The scan replies the page got since the last call, as "type:data". */
    private static List<String> scanReplies() throws Exception {
        // Pumps the main looper first so replies posted asynchronously are recorded before they
        // are read.
        idle();
        List<String> replies = new ArrayList<>();
        for (JSONObject reply : PageShadowWebView.replies()) {
            if (reply.getString("type").startsWith("scan")) replies.add(reply.getString("type") + ":" + reply.get("data"));
        }
        // Clearing the recorded scripts means each call sees only newer replies; the failure test
        // depends on this between its four requests.
        PageShadowWebView.scripts.clear();
        return replies;
    }

    /** Posts scan, opens the scan screen and has the scanner app answer its request. */
    private void scan(int resultCode, Intent result) {
        post(page, "{\"type\":\"scan\"}");
        screen = open(ScanActivity.class);
        // getNextStartedActivityForResult also consumes the recorded start, so the screen must
        // have asked for the scan action with startActivityForResult.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(asked, resultCode, result);
        assertTrue(screen.isFinishing());
        // A second OK result after the screen finished must add no reply; the callers' one-element
        // lists check this.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "again"));
    }

    @Test
    public void scanAnswersThePageWithTheScannedTextOnce() throws Exception {
        page = page();
        scan(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.org/code?id=1"));
        assertEquals(List.of("scanResult:https://example.org/code?id=1"), scanReplies());
    }

    @Test
    public void scanFailsWhenCancelledWithoutScannerAppOrWithoutScreen() throws Exception {
        page = page();
        scan(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("scanFail:cancel"), scanReplies());
        // An OK result without a SCAN_RESULT extra is answered the same as a cancel.
        scan(Activity.RESULT_OK, new Intent());
        assertEquals(List.of("scanFail:cancel"), scanReplies());

        // With checking on, the scan action resolves to no installed app, so the screen finishes
        // as soon as it opens.
        shadowOf(app()).checkActivities(true);
        post(page, "{\"type\":\"scan\"}");
        assertTrue(open(ScanActivity.class).isFinishing());
        assertEquals(List.of("scanFail:no scanner app"), scanReplies());

        // Drops earlier starts so the null check below sees only what this post starts.
        forgetStarted();
        MainActivityAction main = AppConfig.mainAction;
        // With no main action set, the post starts no screen and the page gets "no activity"; the
        // finally restores the shared static for later tests.
        AppConfig.mainAction = null;
        try {
            post(page, "{\"type\":\"scan\"}");
        } finally {
            AppConfig.mainAction = main;
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(List.of("scanFail:no activity"), scanReplies());
    }
}
