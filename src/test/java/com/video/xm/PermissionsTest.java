/*
 * Posts JSON messages into the main page's WebView and reads the app's answers from the scripts
 * PageShadowWebView recorded. It checks checkPermision and checkAuthorize against camera and
 * microphone grants set on the application's Robolectric shadow. It also calls the WebChromeClient
 * of both the main page and the SecondaryWebViewActivity opened by navigateWebview. Through them
 * it checks page media requests, the file chooser intents and the Uris handed back.
 * answerPermissions settles the pending runtime request that a step raised. setUp denies both
 * permissions, so every test starts with neither granted.
 */
package com.video.xm;

import static com.video.xm.ScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.*;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import java.util.*;
import app.config.AppConfig;
import app.webview.FileChooserHelper;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;

/** Permissions: checkPermision, checkAuthorize, the pages' camera/microphone requests and file inputs in both WebViews. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class PermissionsTest {
    /**
     * "camera" maps to CAMERA and "VIDEO_CALL" to both permissions, as the tests show.
     */
    private static final String CAMERA = "android.permission.CAMERA", MIC = "android.permission.RECORD_AUDIO";
    private WebView page;

    @Before
    public void setUp() throws Exception {
        page = page();
        shadowOf(app()).denyPermissions(CAMERA, MIC);
    }

    private JSONObject ask(String json, String type) throws Exception {
        // Cleared first so that `reply` sees only answers to this message. It returns null while
        // the app has not answered, as when a runtime prompt is still pending.
        PageShadowWebView.scripts.clear();
        post(page, json);
        return PageShadowWebView.reply(type);
    }

    private boolean granted(String key) throws Exception {
        JSONObject reply = ask("{\"type\":\"checkPermision\",\"key\":\"" + key + "\"}", "checkPermision");
        // The reply echoes the key it answers.
        assertEquals(key, reply.getString("key"));
        return reply.getBoolean("data");
    }

    @Test
    public void checkPermisionAnswersWhetherTheKeysGroupIsGranted() throws Exception {
        assertFalse(granted("camera"));
        shadowOf(app()).grantPermissions(CAMERA);
        assertTrue(granted("camera"));
        // VIDEO_CALL needs both permissions: false with the camera alone, true only after the
        // microphone is also granted.
        assertFalse(granted("VIDEO_CALL"));
        shadowOf(app()).grantPermissions(MIC);
        assertTrue(granted("VIDEO_CALL"));
        assertFalse(granted("location"));
        // Checking never starts an activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void checkAuthorizeAsksAndAnswersWithTheRationaleWhenDeniedForGood() throws Exception {
        String authorize = "{\"type\":\"checkAuthorize\",\"key\":\"camera\",\"name\":\"相机\",\"config\":{\"tipsText\":\"需要相机权限\"}}";
        // No reply until the runtime prompt is answered.
        assertNull(ask(authorize, "checkAuthorize"));
        answerPermissions(true);
        // The reply carries only type, data and key. The name and config are not echoed.
        assertEquals("{\"type\":\"checkAuthorize\",\"data\":true,\"key\":\"camera\"}", PageShadowWebView.reply("checkAuthorize").toString());
        assertTrue(ask(authorize, "checkAuthorize").getBoolean("data"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(ask("{\"type\":\"checkAuthorize\",\"key\":\"gps\"}", "checkAuthorize").getBoolean("data"));

        // When forGood is false, a denial that still shows a rationale raises no dialog. When it
        // is true, the rationale is off, so the denial is for good and a dialog appears.
        for (boolean forGood : new boolean[] {false, true}) {
            shadowOf(app()).denyPermissions(CAMERA);
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, !forGood);
            ask(authorize, "checkAuthorize");
            answerPermissions(false);
            assertFalse(PageShadowWebView.reply("checkAuthorize").getBoolean("data"));
            assertEquals(forGood, ShadowDialog.getLatestDialog() != null);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("相机", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's message is the page's name and its title is tipsText.
        assertEquals("需要相机权限", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        installApp("android.settings.APPLICATION_DETAILS_SETTINGS", "package");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The positive button opens this app's settings page through a "package:" Uri.
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        // A group refused in part (microphone allowed, camera refused) gets one answer: false.
        shadowOf(app()).grantPermissions(MIC);
        shadowOf(app()).denyPermissions(CAMERA);
        ask("{\"type\":\"checkAuthorize\",\"key\":\"VIDEO_CALL\",\"name\":\"视频\"}", "checkAuthorize");
        answerPermissions(false);
        // The whole list holds exactly one reply.
        assertEquals("[{\"type\":\"checkAuthorize\",\"data\":false,\"key\":\"VIDEO_CALL\"}]", PageShadowWebView.replies().toString());
    }

    private static SecondaryWebViewActivity secondary(WebView page) {
        // navigateWebview opens the secondary screen, whose WebView gets its own chrome client.
        post(page, "{\"type\":\"navigateWebview\",\"url\":\"https://example.org/form\"}");
        return open(SecondaryWebViewActivity.class);
    }

    @Test
    public void pagesGetCameraAndMicrophoneOnlyWithTheRuntimePermission() throws Exception {
        for (WebView view : new WebView[] {page, secondary(page).webView}) {
            WebChromeClient client = shadowOf(view).getWebChromeClient();
            shadowOf(app()).denyPermissions(CAMERA, MIC);
            PageRequest refused = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
            client.onPermissionRequest(refused);
            answerPermissions(false);
            // A refused prompt denies the page request and never grants it.
            assertTrue(refused.denied);
            assertNull(refused.granted);

            PageRequest both = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            client.onPermissionRequest(both);
            answerPermissions(true);
            // The microphone is already granted, so this is granted without a new prompt.
            PageRequest again = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
            client.onPermissionRequest(again);
            shadowOf(app()).denyPermissions(CAMERA, MIC);
            // Asked after both permissions were revoked, it is still granted, because this
            // resource needs no runtime permission.
            PageRequest other = new PageRequest(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID);
            client.onPermissionRequest(other);
            idle();
            for (PageRequest request : new PageRequest[] {both, again, other}) {
                // Each request is granted exactly the resources it asked for.
                assertArrayEquals(request.resources, request.granted);
                assertFalse(request.denied);
            }
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    /** A page's file input callback: what it receives, each time. */
    private static final class Picked implements ValueCallback<Uri[]> {
        /**
         * Every delivery is kept, including null, so a test can check there was exactly one.
         */
        final List<Uri[]> received = new ArrayList<>();

        @Override public void onReceiveValue(Uri[] value) { received.add(value); }
    }

    /** The chooser the screen started: what it asks for and the capture intents it offers (with their output). */
    private static String chooser(Intent chooser) {
        // The chooser wraps the GET_CONTENT intent, and the assertions read type, multiple and
        // MIME types from it.
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = chooser.getAction() + " " + content.getAction() + " " + content.getType()
                + " " + content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) + " " + Arrays.toString(content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Parcelable[] captures = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // A chooser without capture intents has no EXTRA_INITIAL_INTENTS extra.
        for (Parcelable capture : captures == null ? new Parcelable[0] : captures) {
            text += " " + ((Intent) capture).getAction() + ">" + ((Intent) capture).getParcelableExtra("output");
        }
        // Strips the action prefixes and replaces the capture file's number with N, so the
        // expected strings stay fixed from run to run.
        return text.replaceAll("android\\.(intent|media)\\.action\\.", "").replaceAll("capture_\\d+", "capture_N");
    }

    @Test
    public void fileInputsGetThePickedFilesTheCaptureOrNothing() throws Exception {
        SecondaryWebViewActivity screen = secondary(page);
        String output = "content://com.fzksmsnh.skammn2.bridge.fileprovider/cache/capture_N.jpg";
        // The same chrome-client flow is checked in the main screen and in the secondary screen.
        for (Activity host : new Activity[] {AppConfig.mainAction.activity, screen}) {
            WebView view = host == screen ? screen.webView : page;
            WebChromeClient client = shadowOf(view).getWebChromeClient();
            ShadowActivity shadow = shadowOf(host);

            Picked input = new Picked();
            // Mode 1 is MODE_OPEN_MULTIPLE. The first accept type becomes the content type, all of
            // them go into EXTRA_MIME_TYPES, and only image capture is offered.
            assertTrue(client.onShowFileChooser(view, input, new FileInput(1, "image/*", "video/*")));
            answerPermissions(true);
            Intent asked = shadow.getNextStartedActivityForResult().intent;
            assertEquals("CHOOSER GET_CONTENT image/* true [image/*, video/*] IMAGE_CAPTURE>" + output, chooser(asked));
            Uri a = Uri.parse("content://media/external/images/1"), b = Uri.parse("content://media/external/images/2");
            Intent picked = new Intent();
            picked.setClipData(new ClipData("picked", new String[] {"image/*"}, new ClipData.Item(a)));
            picked.getClipData().addItem(new ClipData.Item(b));
            // Both ClipData items are delivered in one call, in order, and the pending callback is
            // cleared afterwards.
            shadow.receiveResult(asked, Activity.RESULT_OK, picked);
            assertArrayEquals(new Uri[] {a, b}, input.received.get(0));
            assertNull(FileChooserHelper.filePathCallback);

            input = new Picked();
            client.onShowFileChooser(view, input, new FileInput(0, ""));
            asked = shadow.getNextStartedActivityForResult().intent;
            assertEquals("CHOOSER GET_CONTENT */* false null IMAGE_CAPTURE>" + output + " VIDEO_CAPTURE>null", chooser(asked));
            Uri photo = ((Intent) asked.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra("output");
            // RESULT_OK with no data delivers the photo capture's output Uri.
            shadow.receiveResult(asked, Activity.RESULT_OK, null);
            assertArrayEquals(new Uri[] {photo}, input.received.get(0));

            input = new Picked();
            shadowOf(app()).denyPermissions(CAMERA);
            // With the camera refused, the chooser offers no capture intents.
            client.onShowFileChooser(view, input, new FileInput(0, "video/mp4"));
            answerPermissions(false);
            asked = shadow.getNextStartedActivityForResult().intent;
            assertEquals("CHOOSER GET_CONTENT video/mp4 false null", chooser(asked));
            shadow.receiveResult(asked, Activity.RESULT_CANCELED, null);
            // Cancelling delivers null exactly once and clears the pending callback.
            assertEquals(Collections.singletonList(null), input.received);
            assertNull(FileChooserHelper.filePathCallback);
        }
    }
}
