/*
 * Drives the page's JavaScript bridge the way the page does. Each test posts JSON to the
 * androidJsBridge interface and reads the answers that the app writes back into the WebView, which
 * PageShadowWebView collects. setUp launches MainActivity against a new backend and keeps its
 * WebView, so the messages within one test share the activity and its stored preferences. send
 * idles the main looper after posting, which makes replies from synchronous handlers visible at
 * once. ask also checks that exactly one new reply of the expected type appeared. Work that
 * finishes later, such as registration and local API requests, is awaited with StandIns.runUntil.
 */
package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.insets.AppPrefs;
import bridge.JsBridge;
import com.video.xm.bridge.ui.GameWebViewActivity;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;
import stubs.backend.BackendStandIn;

/** The page's bridge: identity and storage, navigation, the local API proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class BridgeTest {
    /**
     * This is a new backend for each test, and it records attributions and echoes API requests.
     */
    private BackendStandIn backend;
    private MainActivity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.backend();
        // The script list is static, so replies from earlier tests are cleared. Otherwise the
        // helpers that search replies by type could match a stale one.
        PageShadowWebView.scripts.clear();
        // The attribution counts as fetched, so only opRegister fetches it here.
        AppPrefs.getPrefs().edit().putBoolean("isFirst_attribution", false).apply();
        activity = StandIns.launch().get();
        page = activity.getBinding().webView;
    }

    /** Posts a message as the page does and runs the app until it is handled. */
    private void send(String json) {
        ((JsBridge) shadowOf(page).getJavascriptInterface("androidJsBridge")).postMessage(json);
        // Idling runs the handler and every reply it posts on the main thread before send returns.
        // Replies produced later still need runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the single reply that the message produced. A handler that answers twice or not at
     * all fails the count check, and a reply of another type fails the type check.
     */
    private JSONObject ask(String json, String type) throws Exception {
        int before = PageShadowWebView.replies().size();
        send(json);
        List<JSONObject> replies = PageShadowWebView.replies();
        assertEquals(before + 1, replies.size());
        JSONObject reply = replies.get(before);
        assertEquals(type, reply.getString("type"));
        return reply;
    }

    @Test
    public void identityAndStorageAnswerThePage() throws Exception {
        // setToken sends no reply that is read here. The token is checked through getToken, and
        // through the next navigate URL, which carries it just before the host parameter.
        send("{\"type\":\"setToken\",\"value\":\"tok-1\"}");
        assertEquals("tok-1", ask("{\"type\":\"getToken\"}", "getToken").getString("data"));
        send("{\"type\":\"navigate\",\"url\":\"home\"}");
        assertTrue(StandIns.loadedUrl(page).contains("&token=tok-1&host="));
        send("{\"type\":\"removeToken\"}");
        // After removeToken, getToken still answers, with an empty string.
        assertEquals("", ask("{\"type\":\"getToken\"}", "getToken").getString("data"));

        JSONObject device = ask("{\"type\":\"getDeviceInfo\"}", "getDeviceInfo").getJSONObject("data");
        assertEquals("android", device.getString("platform"));
        // cid comes back as the text 95, the same value the page URL carries as cid=95.
        assertEquals("95", device.getString("cid"));

        // setPopupStatus echoes the text "3" while getPopupStatus returns the number 3. After
        // clearPopupCache, whose reply has no data field, the status reads 0.
        assertEquals("3", ask("{\"type\":\"setPopupStatus\",\"value\":\"3\"}", "setPopupStatus").getString("data"));
        assertEquals(3, ask("{\"type\":\"getPopupStatus\"}", "getPopupStatus").get("data"));
        assertFalse(ask("{\"type\":\"clearPopupCache\"}", "clearPopupCache").has("data"));
        assertEquals(0, ask("{\"type\":\"getPopupStatus\"}", "getPopupStatus").get("data"));

        JSONObject set = ask("{\"type\":\"setAppStorage\",\"key\":\"k\",\"value\":\"v\"}", "setAppStorage");
        // The exact string fixes the field order, the numeric data and code of 1, and the echoed
        // key.
        assertEquals("{\"type\":\"setAppStorage\",\"data\":1,\"code\":1,\"key\":\"k\"}", set.toString());
        assertEquals("v", ask("{\"type\":\"getAppStorage\",\"key\":\"k\"}", "getAppStorage").getString("data"));
        JSONObject info = ask("{\"type\":\"getAppStorageInfo\"}", "getAppStorageInfo").getJSONObject("data");
        assertTrue(info.getJSONArray("keys").toString().contains("\"k\""));
        // The key list covers all app preferences, including isFirst_attribution from setUp.
        // currentSize equals the number of keys, and limitSize is -1.
        assertTrue(info.getJSONArray("keys").toString().contains("\"isFirst_attribution\""));
        assertEquals(info.getJSONArray("keys").length(), info.getInt("currentSize"));
        assertEquals(-1, info.getInt("limitSize"));
        ask("{\"type\":\"removeAppStorage\",\"key\":\"k\"}", "removeAppStorage");
        assertEquals("", ask("{\"type\":\"getAppStorage\",\"key\":\"k\"}", "getAppStorage").getString("data"));

        // opRegister runs the registration: the attribution is fetched and stored, getOpInfo then carries it.
        backend.recordAttribution(activity.getPackageName(), "reg-channel", new JSONObject().put("pid", "p9"));
        // opRegister fetches the attribution recorded for this package just above, even though
        // setUp marked the first fetch as done.
        send("{\"type\":\"opRegister\"}");
        // The registration is not finished when send returns, so the stored opConfig is polled
        // until it names the channel.
        StandIns.runUntil(() -> AppPrefs.getPrefs().getString("opConfig", "").contains("reg-channel"));
        JSONObject opInfo = ask("{\"type\":\"getOpInfo\"}", "getOpInfo").getJSONObject("data");
        // getOpInfo carries the platform as well as the registered channel and the recorded
        // payload.
        assertEquals("android", opInfo.getString("platform"));
        assertEquals("reg-channel", opInfo.getString("channel"));
        assertEquals("p9", opInfo.getJSONObject("data").getString("pid"));
    }

    @Test
    public void handlerBranches() throws Exception {
        // A message nested under "data" is unwrapped.
        assertEquals("n", ask("{\"data\":{\"type\":\"setAppStorage\",\"key\":\"n\",\"value\":\"x\"}}", "setAppStorage").getString("key"));
        // A stored popup status that is not a number comes back as text.
        send("{\"type\":\"setPopupStatus\",\"value\":\"shown\"}");
        assertEquals("shown", ask("{\"type\":\"getPopupStatus\"}", "getPopupStatus").get("data"));
        // checkFirst answers once, with device and operation info.
        AppPrefs.putString("opConfig", "{\"channel\":\"c1\",\"data\":{\"a\":1}}");
        // opConfig has just been written straight into preferences as JSON, and checkFirst takes
        // its channel from there.
        JSONObject first = ask("{\"type\":\"checkFirst\"}", "checkFirst").getJSONObject("data");
        assertEquals("95", first.getString("cid"));
        assertEquals("c1", first.getString("channel"));
        // This count is used again below. Later, clearAppStorage's ask adds one reply, so a total
        // of replies + 1 means the unknown type added none.
        int replies = PageShadowWebView.replies().size();
        send("{\"type\":\"checkFirst\"}");
        assertEquals(replies, PageShadowWebView.replies().size());
        // clearAppStorage empties the storage.
        ask("{\"type\":\"clearAppStorage\"}", "clearAppStorage");
        // getAll being empty shows that keys set outside the page, such as isFirst_attribution and
        // opConfig, are gone too.
        assertTrue(AppPrefs.getPrefs().getAll().isEmpty());
        // An unknown type is only logged.
        send("{\"type\":\"noSuchType\"}");
        // The only new reply since the count is clearAppStorage's.
        assertEquals(replies + 1, PageShadowWebView.replies().size());
        assertTrue(logged("type=noSuchType"));
    }

    @Test
    public void navigationOpensTheScreens() throws Exception {
        send("{\"type\":\"navigate\",\"url\":\"/mine/orders\"}");
        String url = StandIns.loadedUrl(page);
        assertTrue(url, url.startsWith("http://localhost:") && url.endsWith("&cid=95#/mine/orders"));

        String html = "<!doctype html><p>terms</p>";
        // HTML content is stored in preferences under htmlContent. The title comes through as an
        // extra, and showNav 1 arrives as the text "1".
        send(new JSONObject().put("type", "navigateWebview").put("url", html).put("title", "Terms").put("showNav", 1).toString());
        assertEquals(html, AppPrefs.getPrefs().getString("htmlContent", null));
        Intent secondary = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondaryWebViewActivity.class.getName(), secondary.getComponent().getClassName());
        assertEquals("Terms", secondary.getStringExtra("title"));
        assertEquals("1", secondary.getStringExtra("showNav"));
        // The secondary screen, built from the same intent, ends up loading that HTML as data with
        // loadDataWithBaseURL.
        SecondaryWebViewActivity screen = Robolectric.buildActivity(SecondaryWebViewActivity.class, secondary).setup().get();
        assertEquals(html, shadowOf(screen.webView).getLastLoadDataWithBaseURL().data);

        // The url, title, platform_id and show_type fields each become a string extra of the game
        // screen's intent.
        send("{\"type\":\"navigateGameWebview\",\"url\":\"http://127.0.0.1/g\",\"title\":\"G\",\"platform_id\":\"7\",\"show_type\":\"2\"}");
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameWebViewActivity.class.getName(), game.getComponent().getClassName());
        // Joining the four extras with | checks them all in one assertion.
        assertEquals("http://127.0.0.1/g|G|7|2", game.getStringExtra("url") + "|" + game.getStringExtra("title") + "|"
                + game.getStringExtra("platform_id") + "|" + game.getStringExtra("show_type"));
        // A blank game url opens nothing.
        send("{\"type\":\"navigateGameWebview\",\"url\":\"  \"}");
        // The earlier game intent was already taken, so null shows that the whitespace-only url
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        send("{\"type\":\"openInBrowser\",\"url\":\" example.org/a \"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/a", browser.getDataString());
        send("{\"type\":\"openInBrowser\",\"url\":\"HTTPS://example.org/b\"}");
        assertEquals("HTTPS://example.org/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The page's callback scripts so far, each as its one string argument. */
    private static List<String> callbacks(String name) {
        // A callback script looks like name("..."). The text between the parentheses is wrapped in
        // brackets and parsed as a JSON array, so element 0 is the unescaped argument. For
        // example, onGet("x") yields x.
        List<String> args = new ArrayList<>();
        for (String script : PageShadowWebView.scripts) {
            if (script.startsWith(name + "(")) {
                try {
                    // The substring drops the name with its opening parenthesis, and the final
                    // closing parenthesis.
                    args.add(new JSONArray("[" + script.substring(name.length() + 1, script.length() - 1) + "]").getString(0));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(script, e);
                }
            }
        }
        return args;
    }

    @Test
    public void localApiRequestGoesThroughTheAppClientToThePageCallback() throws Exception {
        // The page addresses the API through the host it was given (the shield's local port).
        String echo = AppConfig.apiHost + "/echo";
        // With no method given, the request goes out as GET and data becomes the query. The echo
        // shows every value as text, so n=2 comes back as "2".
        send(new JSONObject().put("type", "localApiRequest").put("url", echo).put("callback", "onGet")
                .put("data", new JSONObject().put("q", "a b").put("n", 2)).toString());
        // The lower-case method put is sent as PUT, data becomes a JSON body, and the page's
        // header is passed through.
        send(new JSONObject().put("type", "localApiRequest").put("url", echo).put("method", "put").put("callback", "onPut")
                .put("headers", new JSONObject().put("X-Page", "p")).put("data", new JSONObject().put("k", "v")).toString());
        // Both answers arrive asynchronously. Waiting for a total of two covers either order of
        // arrival.
        StandIns.runUntil(() -> callbacks("onGet").size() + callbacks("onPut").size() == 2);

        JSONObject get = new JSONObject(callbacks("onGet").get(0));
        assertEquals("GET", get.getString("method"));
        assertEquals("{\"q\":\"a b\",\"n\":\"2\"}", get.getJSONObject("query").toString());
        // The echoed headers show what the app's client sent: no x-from-h5 header, and a cid
        // header of 95 that the page did not supply.
        assertFalse(get.getJSONObject("headers").has("x-from-h5"));
        assertEquals("95", get.getJSONObject("headers").getString("cid"));
        JSONObject put = new JSONObject(callbacks("onPut").get(0));
        assertEquals("PUT", put.getString("method"));
        assertEquals("{\"k\":\"v\"}", put.getString("body"));
        // startsWith allows a charset to follow the JSON media type. Header names come back in
        // lower case, so X-Page is read as x-page.
        assertTrue(put.getJSONObject("headers").getString("content-type").startsWith("application/json"));
        assertEquals("p", put.getJSONObject("headers").getString("x-page"));
        // With a body present, the PUT carries no query parameters.
        assertEquals("{}", put.getJSONObject("query").toString());
    }

    @Test
    public void localApiRequestWithoutUrlOrCallbackIsLoggedAndAFailureReachesTheCallback() throws Exception {
        // A missing url or a missing callback is only logged, and no callback script is written.
        // This is checked for cb below.
        send("{\"type\":\"localApiRequest\",\"callback\":\"cb\"}");
        assertTrue(logged("missing url/callback"));
        // Clearing the log makes the second check see only the message for the request without a
        // callback.
        ShadowLog.clear();
        send("{\"type\":\"localApiRequest\",\"url\":\"" + AppConfig.apiHost + "/echo\"}");
        assertTrue(logged("missing url/callback"));

        // Binding port 0 takes a free port. Closing the socket leaves nothing listening there, so
        // the request fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Shield-Bypass keeps the app's client from sending the request through the shield's port.
        send(new JSONObject().put("type", "localApiRequest").put("url", "http://127.0.0.1:" + closedPort + "/x")
                .put("headers", new JSONObject().put("Shield-Bypass", "true")).put("callback", "onFail").toString());
        // The connection failure still reaches onFail, with text that names the host and the
        // closed port.
        StandIns.runUntil(() -> !callbacks("onFail").isEmpty());
        // cb, from the first malformed request, was never called.
        assertTrue(callbacks("cb").isEmpty());
        assertTrue(callbacks("onFail").get(0).contains("127.0.0.1:" + closedPort));
    }

    /**
     * Searches every XmApp message that ShadowLog holds, including those from earlier messages in
     * the same test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("XmApp").stream().anyMatch(l -> l.msg.contains(text));
    }
}
