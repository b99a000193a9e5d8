package com.video.xm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import com.blankj.utilcode.util.UtilsTransActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeMap;

import app.log.AppLogger;
import bridge.JsBridge;
import stubs.backend.BackendStandIn;

/**
 * What ./start runs (not a test: the normal test run doesn't pick it up). It starts the backend
 * stand-in, boots the app under Robolectric pointed at it, runs the launch to the loaded H5 page, then
 * plays the page: each line of standard input is a bridge message posted to androidJsBridge, and
 * every reply the app sends to the page, every script it runs in it, every page the main WebView
 * loads, every screen it opens and every warning it logs is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadowWebView.class)
public class StartApp {
    private int scriptsShown;
    private WebView mainPage;
    private String mainPageUrl;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendStandIn backend = StandIns.backend();
        backend.recordAttribution(RuntimeEnvironment.getApplication().getPackageName(), "start",
                new JSONObject().put("pid", "start-pid"));
        System.out.println("backend stand-in: " + backend.baseUrl());
        StandIns.onProgress(text -> System.out.println("progress: " + text));
        installCameraApp();
        WebView webView = StandIns.launch().get().getBinding().webView;
        System.out.println("loaded: " + StandIns.loadedUrl(webView));
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("androidJsBridge");
        settle(500);
        mainPage = webView;
        mainPageUrl = StandIns.loadedUrl(webView);
        // From here on the app's warnings and errors are shown too (e.g. an unknown message type).
        AppLogger.instance.listeners.add((level, message, error) -> {
            if (level >= AppLogger.WARN) System.out.println("log: " + message);
        });
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (line.trim().isEmpty()) continue;
            System.out.println("page> " + line);
            // Time passes between a person's taps (the picker ignores taps closer than 600 ms).
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            bridge.postMessage(line);
            settle(1500);
        }
    }

    /** Runs the app for a while, printing what it sends to pages and the screens it opens. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        StandIns.runUntil(() -> {
            printNews();
            return System.currentTimeMillis() > end;
        });
    }

    private void printNews() {
        while (scriptsShown < PageShadowWebView.scripts.size()) {
            String script = PageShadowWebView.scripts.get(scriptsShown++);
            if (script.startsWith("window.postMessage(")) {
                System.out.println("reply: " + script.substring(19, script.lastIndexOf(", '*')")));
            } else if (!script.startsWith("javascript:(function()")) {
                System.out.println("script: " + script);
            }
        }
        String loaded = mainPage != null ? StandIns.loadedUrl(mainPage) : null;
        if (loaded != null && !loaded.equals(mainPageUrl)) {
            mainPageUrl = loaded;
            System.out.println("page loads: " + loaded);
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            printScreen(intent);
        }
    }

    /** Prints a started screen; the app's screens are started, and whether each opened and what its WebView loads is shown. */
    private static void printScreen(Intent intent) {
        // The system's permission dialog: its answer is printed by the screen that asked (allowPermissions).
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) return;
        StringBuilder line = new StringBuilder("screen: ");
        line.append(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (intent.getData() != null) line.append(' ').append(intent.getData());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            TreeMap<String, Object> values = new TreeMap<>();
            for (String key : extras.keySet()) values.put(key, extras.get(key));
            line.append(' ').append(values);
        }
        System.out.println(line);
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(UtilsTransActivity.class.getName())) {
            allowPermissions(intent);
            return;
        }
        // The app's screens, its own and its libraries' (the picker's), are started; other apps' are not.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) return;
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("  opened");
            WebView page = findWebView(activity.getWindow().getDecorView());
            if (page != null) {
                ShadowWebView shadow = shadowOf(page);
                String loaded = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl()
                        : shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data : null;
                System.out.println("  loads: " + loaded);
            }
            if (activity.isFinishing()) System.out.println("  finished");
        } catch (Exception e) {
            System.out.println("  failed to start: " + e);
        }
    }

    /** The device's camera app, which the picker's camera screen hands the capture to. */
    private static void installCameraApp() {
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.android.camera";
            camera.activityInfo.name = "com.android.camera.Camera";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
    }

    /** Plays the person at the permission request the app shows: every permission asked is allowed. */
    private static void allowPermissions(Intent intent) {
        Activity screen = Robolectric.buildActivity(UtilsTransActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null) return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        System.out.println("  allowed: " + Arrays.toString(request.requestedPermissions));
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
