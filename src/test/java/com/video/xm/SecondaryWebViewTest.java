/*
 * Exercises SecondaryWebViewActivity as opened by a navigateWebview message. It checks whether the
 * url field is shown inline as HTML or loaded as a URL, when the title bar appears, and how the
 * WebViewClient routes links by scheme. Each test launches the main page, posts the message
 * through the bridge and opens the started screen itself. The screen's WebView is then inspected
 * through its Robolectric shadow. The SystemStartsIfNeeded shadow makes startActivityIfNeeded
 * record a start like any other, so routed intents show up in getNextStartedActivity.
 */
package com.video.xm;

import static com.video.xm.ScreenSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.util.Map;
import app.insets.AppPrefs;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;

/** The secondary screen: navigateWebview's content inline or as a URL, its title bar, its scheme routing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PageShadowWebView.class, SecondaryWebViewTest.SystemStartsIfNeeded.class})
public class SecondaryWebViewTest {
    /** The system's side of Activity.startActivityIfNeeded (Robolectric leaves it out): the activity is started. */
    @Implements(Activity.class)
    public static class SystemStartsIfNeeded extends ShadowActivity {
        /**
         * Forwards to startActivity so the start is recorded, and returns true as if the system
         * had started it.
         */
        @Implementation
        protected boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
            realActivity.startActivity(intent, options);
            return true;
        }
    }

    @After
    public void tearDown() {
        // Switches activity checking back off after the routing test turned it on.
        shadowOf(app()).checkActivities(false);
    }

    private static SecondaryWebViewActivity navigate(WebView page, String fields) {
        post(page, "{\"type\":\"navigateWebview\"" + fields + "}");
        return open(SecondaryWebViewActivity.class);
    }

    /** What the screen's WebView shows: "url:..." or "inline:...", or null. */
    private static String shown(SecondaryWebViewActivity screen) {
        ShadowWebView.LoadDataWithBaseURL inline = shadowOf(screen.webView).getLastLoadDataWithBaseURL();
        String url = shadowOf(screen.webView).getLastLoadedUrl();
        // A loaded URL takes precedence over inline data when both are present.
        return url != null ? "url:" + url : inline != null ? "inline:" + inline.data : null;
    }

    /** The title bar's title, or null when the screen has no bar (only the WebView in its root). */
    private static TextView titleBar(SecondaryWebViewActivity screen) {
        // Relies on the screen's layout: the WebView's parent holds the bar at index 0, and in the
        // bar, child 1 is the title and child 0 is the back control the first test clicks.
        ViewGroup root = (ViewGroup) screen.webView.getParent();
        if (root.getChildCount() == 1) return null;
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        return (TextView) bar.getChildAt(1);
    }

    @Test
    public void showsMarkupInlineAndLoadsAnythingElseAsAUrl() throws Exception {
        WebView page = page();
        // Both samples have leading whitespace and mixed-case tags, so markup detection must trim
        // and ignore case.
        for (String markup : new String[] {"  <!DOCTYPE HTML><html><body>hi</body></html>", "\n<Html><body>x</body></Html>"}) {
            SecondaryWebViewActivity screen = navigate(page, ",\"url\":" + JSONObject.quote(markup) + ",\"title\":\"T\",\"showNav\":1");
            assertEquals("inline:" + markup, shown(screen));
            assertEquals("T", titleBar(screen).getText().toString());
            ((ViewGroup) titleBar(screen).getParent()).getChildAt(0).performClick();
            assertTrue(screen.isFinishing());
        }
        // Text containing a tag without beginning with one is still loaded as a URL.
        SecondaryWebViewActivity screen = navigate(page, ",\"url\":\"https://example.org/a?b=<html>\"");
        assertEquals("url:https://example.org/a?b=<html>", shown(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void titleBarFollowsShowNavAndBlankContentClosesTheScreen() throws Exception {
        WebView page = page();
        // True forms are boolean true, number 1, "1" and "TRUE"; false, "0", "yes" and an absent
        // field give no bar. Map.of has no fixed order, which is harmless because each case opens
        // a fresh screen.
        Map<String, Boolean> forms = Map.of(",\"showNav\":true", true, ",\"showNav\":1", true, ",\"showNav\":\"1\"", true,
                ",\"showNav\":\"TRUE\"", true, ",\"showNav\":false", false, ",\"showNav\":\"0\"", false,
                ",\"showNav\":\"yes\"", false, "", false);
        for (Map.Entry<String, Boolean> form : forms.entrySet()) {
            SecondaryWebViewActivity screen = navigate(page, ",\"url\":\"https://example.org/\"" + form.getKey());
            TextView title = titleBar(screen);
            // The form is the assertion message, so a failure names the case that broke.
            assertEquals(form.getKey(), form.getValue(), title != null);
            // Without a title field the bar shows this default text.
            if (title != null) assertEquals("详情", title.getText().toString());
            assertEquals("url:https://example.org/", shown(screen));
        }

        // Clears the stored htmlContent so the blank url is the only content the screen could use.
        AppPrefs.remove("htmlContent");
        SecondaryWebViewActivity screen = navigate(page, ",\"url\":\"  \",\"showNav\":true");
        // A whitespace-only url counts as blank: the screen finishes and its WebView loads
        // nothing.
        assertTrue(screen.isFinishing());
        assertNull(shown(screen));
    }

    /** The WebView asks its client whether to leave a link to it; true means the client took it. */
    private static boolean route(WebViewClient client, WebView view, String url) {
        // Builds a main-frame GET with a gesture, as a user's tap would produce.
        return client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    @Test
    public void webPagesStayInTheScreenAndOtherSchemesGoToTheirApps() throws Exception {
        SecondaryWebViewActivity screen = navigate(page(), ",\"url\":\"https://example.org/\"");
        WebViewClient client = shadowOf(screen.webView).getWebViewClient();
        WebView view = screen.webView;
        // Checking goes on only after the screen is open, so from here on only the installed
        // schemes resolve.
        shadowOf(app()).checkActivities(true);
        for (String scheme : new String[] {"alipays", "zxing", "tel", "market"}) installApp(Intent.ACTION_VIEW, scheme);

        // false leaves http and https to the WebView itself, and nothing is started.
        assertFalse(route(client, view, "http://example.org/x"));
        assertFalse(route(client, view, "https://example.org/x"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        assertTrue(route(client, view, "alipays://platformapi/startapp?appId=1"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", started.getDataString());
        // This scheme has no installed handler, so a dialog is shown instead; its positive button
        // starts a market details link for the payment app's package.
        assertTrue(route(client, view, "alipayqr://platformapi/startapp"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("未检测到支付宝客户端，请安装后重试。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.eg.android.AlipayGphone", shadowOf(app()).getNextStartedActivity().getDataString());

        // The intent URL is parsed: its scheme becomes the data scheme, the named component is
        // dropped, BROWSABLE is added and S. extras are kept, so S.k=v gives extra k="v".
        assertTrue(route(client, view, "intent://scan/#Intent;scheme=zxing;component=com.other/.Hidden;S.k=v;end"));
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Uri.parse("zxing://scan/"), started.getData());
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("v", started.getStringExtra("k"));
        // An intent URL with an unhandled scheme is still reported as taken, but nothing starts.
        assertTrue(route(client, view, "intent://pay/#Intent;scheme=nobody;end"));
        assertNull(shadowOf(app()).getNextStartedActivity());

        // tel links start with FLAG_ACTIVITY_NEW_TASK; a mailto link with no installed handler is
        // taken silently, and the screen stays open.
        assertTrue(route(client, view, "tel:10086"));
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals("tel:10086", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(route(client, view, "mailto:a@example.org"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
