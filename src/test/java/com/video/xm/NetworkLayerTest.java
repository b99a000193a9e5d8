/*
 * Sends requests through the app's OkHttp client from NetworkHolder to a local backend that
 * records each request it receives, then checks the recorded path and headers to see what the
 * client's interceptors changed. Each request is tagged with a Retrofit Invocation of a Calls
 * method, so the client reads that method's @Retry settings. `sent` sends one request and returns
 * the last recorded request; `count` tallies recorded requests by path suffix. The static
 * AppConfig fields shieldEnabled and apiHost steer routing. setUp resets only shieldEnabled, so
 * any test that turns the shield on sets apiHost itself. A final test checks how the client's Gson
 * parses loose ApiResponse bodies.
 */
package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.video.common.net.data.AwsStsData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import api.ApiResponse;
import api.Retry;
import app.config.AppConfig;
import app.insets.AppPrefs;
import app.interceptor.ApiRequestInterceptor;
import app.net.NetworkHolder;
import app.shield.ShieldManager;
import app.ui.ResultMapper;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.HttpException;
import retrofit2.Invocation;
import shield.ShieldSdk;
import stubs.backend.BackendStandIn;

/** The API client: interceptors 1-6 over real HTTP to the backend stand-in, and the app's Gson. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    /** Retry settings a request can carry, as GameApi's methods carry them. */
    interface Calls {
        /**
         * No retries: one request only.
         */
        @Retry(max = 0) void once();

        /**
         * One attempt plus two retries, which is three requests in all. The retries test counts
         * exactly that: 11 - 8 = 3 recorded requests, and 3 connection attempts against a closed
         * port.
         */
        @Retry(max = 2, delay = 10) void thrice();
    }

    /**
     * Holds the requests received so far in `received`, per-path failure counts in `outages` and
     * per-path messages in `notices`.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = StandIns.backend();
        // With the shield off, requests keep the backend URL built by `at`. A test that turns the
        // shield on also sets apiHost, because the request then goes to apiHost's port.
        AppConfig.shieldEnabled = false;
    }

    private Request.Builder at(String path) {
        // The path is appended without a separator, so every path passed in starts with "/".
        return new Request.Builder().url(backend.baseUrl() + path);
    }

    /** Sends the request through the app's API client, tagged as a call of the given Calls method. */
    private static Response send(OkHttpClient client, String call, Request.Builder request) throws Exception {
        // The Invocation tag is how a Retrofit-made request carries its method, so this hand-built
        // request gets that method's @Retry. A name not declared in Calls throws
        // NoSuchMethodException.
        Invocation invocation = Invocation.of(Calls.class.getDeclaredMethod(call), Collections.emptyList());
        return client.newCall(request.tag(Invocation.class, invocation).build()).execute();
    }

    private BackendStandIn.Received sent(Request.Builder request) throws Exception {
        // The response is closed so its connection is released. Only the request the backend
        // recorded matters here.
        send(NetworkHolder.getHttpClient(), "once", request).close();
        // Throws if the backend recorded nothing.
        return backend.received.get(backend.received.size() - 1);
    }

    private long count(String path) {
        // Uses a suffix match, so "/upload/sts" also counts "/api/upload/sts" after the version
        // prefix is added.
        return backend.received.stream().filter(r -> r.path.endsWith(path)).count();
    }

    @Test
    public void versionPrefixIsAddedOnceAndNotForThePageOrBehindTheShield() throws Exception {
        // "/task/random" gains "/api". A path that already has it is left unchanged rather than
        // prefixed twice.
        assertEquals("/api/task/random", sent(at("/task/random")).path);
        assertEquals("/api/task/random", sent(at("/api/task/random")).path);
        // X-Api-Version picks the prefix ("v2" gives "/v2/...") and is removed before the request
        // leaves.
        BackendStandIn.Received v2 = sent(at("/task/random").header("X-Api-Version", "v2"));
        assertEquals("/v2/task/random", v2.path);
        assertNull(v2.headers.get("x-api-version"));
        // X-From-H5 stops the prefix and is also stripped from the request.
        BackendStandIn.Received fromPage = sent(at("/task/random").header("X-From-H5", "true"));
        assertEquals("/task/random", fromPage.path);
        assertNull(fromPage.headers.get("x-from-h5"));
        // With the shield on and apiHost pointed at the backend, the path is sent without the
        // version prefix.
        AppConfig.shieldEnabled = true;
        AppConfig.apiHost = backend.baseUrl();
        assertEquals("/task/random", sent(at("/task/random")).path);
    }

    @Test
    public void code2001MessageIsShownAtMostEveryTwoSecondsAndTheResponseKept() throws Exception {
        // The backend answers this path with code 2001 and this message, as the next assertions
        // show.
        backend.notices.put("/upload/sts", "请稍后再试");
        AppConfig.pipUnsupportedCallback = new ResultMapper(0); // the toast callback the main screen registers
        // Zeroed so that a message time left by another test cannot hold back the first toast.
        ApiRequestInterceptor.lastMessageTime = 0;
        // The body is still readable, so the interceptor passes the 2001 response through instead
        // of consuming it.
        JSONObject body = new JSONObject(send(NetworkHolder.getHttpClient(), "once", at("/upload/sts")).body().string());
        assertEquals(2001, body.getInt("code"));
        assertEquals("请稍后再试", body.getString("msg"));
        sent(at("/upload/sts")); // within two seconds of the first
        StandIns.runUntil(() -> ShadowToast.shownToastCount() == 1);
        // Runs the remaining main-looper tasks, so a toast from the second request would have
        // appeared by now. The count staying at 1 proves it was suppressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请稍后再试", text(ShadowToast.getLatestToast().getView()));
        // 2001 ms puts the last message just past the two-second window.
        ApiRequestInterceptor.lastMessageTime -= 2001; // as if two seconds had passed since the first
        sent(at("/upload/sts"));
        // At least two toasts are awaited, and then exactly two are asserted.
        StandIns.runUntil(() -> ShadowToast.shownToastCount() >= 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Depth-first search that returns the text of the first TextView in the view tree, or null if
     * there is none.
     */
    private static CharSequence text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence found = text(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void cidIsAlwaysSentAndTheTokenWhenThereIsOne() throws Exception {
        // The token header comes from the "local_token" preference.
        AppPrefs.putString("local_token", "tk-1");
        BackendStandIn.Received withToken = sent(at("/task/random"));
        assertEquals("95", withToken.headers.get("cid"));
        assertEquals("tk-1", withToken.headers.get("token"));
        AppPrefs.remove("local_token");
        BackendStandIn.Received without = sent(at("/task/random"));
        assertEquals("95", without.headers.get("cid"));
        // Once the preference is removed, the header is left out entirely rather than sent empty.
        assertFalse(without.headers.containsKey("token"));
    }

    @Test
    public void retriesAsRetrySaysThenGivesTheLastResponseOrError() throws Exception {
        AppConfig.shieldEnabled = true;
        AppConfig.apiHost = backend.baseUrl();
        // getUploadSts has the default @Retry: three retries, a second apart
        backend.outages.put("/upload/sts", 3);
        long start = System.currentTimeMillis();
        ApiResponse<?> sts = (ApiResponse<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> NetworkHolder.getApi().getUploadSts(1, continuation));
        assertTrue(sts.isSuccess());
        assertEquals(4, count("/upload/sts"));
        assertTrue(System.currentTimeMillis() - start >= 3000);

        // 4 failures outlast 3 retries. That is 4 more requests (8 in all), and the last 503 is
        // thrown by Retrofit as an HttpException.
        backend.outages.put("/upload/sts", 4);
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> NetworkHolder.getApi().getUploadSts(1, continuation));
            fail();
        } catch (HttpException e) {
            assertEquals(503, e.code());
        }
        assertEquals(8, count("/upload/sts"));

        // Sent as "thrice": 3 requests bring the total to 11. A plain OkHttp call returns the 503
        // response instead of throwing.
        backend.outages.put("/upload/sts", 5);
        assertEquals(503, send(NetworkHolder.getHttpClient(), "thrice", at("/upload/sts")).code());
        assertEquals(11, count("/upload/sts"));

        AppConfig.shieldEnabled = false;
        // A refused connection never reaches the backend, so attempts are counted through an
        // EventListener.
        AtomicInteger connects = new AtomicInteger();
        OkHttpClient counted = NetworkHolder.getHttpClient().newBuilder().eventListener(new EventListener() {
            @Override
            public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                connects.incrementAndGet();
            }
        }).build();
        try {
            // The port is closed, so every attempt fails. Retries cover I/O errors too, and the
            // last ConnectException is rethrown after 3 connects.
            send(counted, "thrice", new Request.Builder().url("http://127.0.0.1:" + freePort() + "/upload/sts"));
            fail();
        } catch (ConnectException e) {
            assertEquals(3, connects.get());
        }
    }

    @Test
    public void shieldRequestsGoToTheCachedPortAndARefusedPortIsRemappedAndRetriedOnce() throws Exception {
        // The shield SDK is stopped and both apiHost and the shield's API base point at a port
        // nobody listens on.
        AppConfig.shieldEnabled = true;
        ShieldSdk.stop();
        String dead = "http://127.0.0.1:" + freePort();
        AppConfig.apiHost = dead;
        ShieldManager.INSTANCE.setApiBase(dead);

        // Sent as "once", so the 200 comes from the client's own remapping of the port, not from
        // @Retry.
        Response response = send(NetworkHolder.getHttpClient(), "once", at("/task/random"));

        assertEquals(200, response.code());
        // apiHost is replaced, and the response's port matches the new one. The backend recorded
        // one request, so the refused attempt never reached it.
        assertNotEquals(dead, AppConfig.apiHost);
        assertEquals(HttpUrl.get(AppConfig.apiHost).port(), response.request().url().port());
        assertEquals(1, count("/task/random"));
    }

    @Test
    public void userAgentCarriesTheAppTag() throws Exception {
        // Saved so that a value set before this test is put back afterwards.
        String agent = System.getProperty("http.agent");
        try {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
            // The app tag is appended after a space to the system agent.
            assertEquals("Dalvik/2.1.0 (Linux; U; Android 15) video-999", sent(at("/task/random")).headers.get("user-agent"));
            System.clearProperty("http.agent");
            // With no system agent, the header is the tag alone.
            assertEquals("video-999", sent(at("/task/random")).headers.get("user-agent"));
        } finally {
            if (agent != null) System.setProperty("http.agent", agent);
        }
    }

    @Test
    public void gsonReadsTheServersLooseJson() {
        Gson gson = NetworkHolder.getGson();
        // A non-numeric code becomes -1, and an array where an object is expected becomes null
        // instead of failing the parse.
        ApiResponse<AwsStsData> sts = gson.fromJson("{\"code\":\"oops\",\"msg\":\"m\",\"data\":[]}", response(AwsStsData.class));
        assertEquals(-1, sts.code);
        assertNull(sts.data);
        // A quoted "0" counts as the success code, and a fractional number for an Integer field
        // becomes null.
        ApiResponse<Integer> number = gson.fromJson("{\"code\":\"0\",\"data\":\"1.5\"}", response(Integer.class));
        assertTrue(number.isSuccess());
        assertNull(number.data);
        // Numbers other than 0, the strings "1" and "TRUE" (case ignored) and true all read as
        // true. Other strings, 0, false and objects read as false.
        for (String yes : new String[] {"1", "\"1\"", "\"TRUE\"", "true", "2"}) {
            assertEquals(yes, true, gson.<ApiResponse<Boolean>>fromJson("{\"data\":" + yes + "}", response(Boolean.class)).data);
        }
        for (String no : new String[] {"0", "\"yes\"", "false", "{}"}) {
            assertEquals(no, false, gson.<ApiResponse<Boolean>>fromJson("{\"data\":" + no + "}", response(Boolean.class)).data);
        }
        Type strings = TypeToken.getParameterized(List.class, String.class).getType();
        // A lone string is wrapped into a one-element list. In an array, numbers become strings,
        // while nulls, blank strings and booleans are dropped.
        assertEquals(Collections.singletonList("a"), gson.<ApiResponse<List<String>>>fromJson("{\"data\":\"a\"}", response(strings)).data);
        assertEquals(Arrays.asList("1", "b"),
                gson.<ApiResponse<List<String>>>fromJson("{\"data\":[1,\"b\",null,\" \",true]}", response(strings)).data);
    }

    private static Type response(Type data) {
        // Parameterising ApiResponse lets Gson apply the data type's adapter to the `data` field.
        return TypeToken.getParameterized(ApiResponse.class, data).getType();
    }

    private static int freePort() throws Exception {
        // Binding to port 0 picks a free port. Closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
