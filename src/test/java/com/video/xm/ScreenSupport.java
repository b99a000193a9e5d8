package com.video.xm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.blankj.utilcode.util.UtilsTransActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import bridge.JsBridge;

/** Test support for the screens the page opens: messages as the page posts them, other apps, permission prompts. */
final class ScreenSupport {
    private ScreenSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the app to its loaded page (earlier replies and started screens forgotten); returns its WebView. */
    static WebView page() throws Exception {
        StandIns.backend();
        WebView webView = StandIns.launch().get().getBinding().webView;
        idle();
        PageShadowWebView.scripts.clear();
        forgetStarted();
        return webView;
    }

    static void forgetStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) { }
    }

    /** Posts a bridge message as the page does and runs what it starts. */
    static void post(WebView page, String json) {
        ((JsBridge) shadowOf(page).getJavascriptInterface("androidJsBridge")).postMessage(json);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the screen the app asked for last (of the given class) as the system would. */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Installs another app whose activity takes intents of the action and data scheme. */
    static void installApp(String action, String scheme) {
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        ComponentName handler = new ComponentName("com.example." + scheme, "com.example.Open");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        packages.addActivityIfNotPresent(handler);
        packages.addIntentFilterForActivity(handler, filter);
    }

    /** Plays the system's permission prompt that utilcode's PermissionUtils opens: the user grants or refuses. */
    static void answerPermissions(boolean grant) {
        UtilsTransActivity prompt = open(UtilsTransActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(app()).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(app()).denyPermissions(asked.requestedPermissions);
            java.util.Arrays.fill(results, -1);
        }
        prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        forgetStarted();
    }

    /** A page's camera/microphone request, as the WebView hands it to its chrome client. */
    static final class PageRequest extends PermissionRequest {
        final String[] resources;
        String[] granted;
        boolean denied;

        PageRequest(String... resources) {
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse("http://localhost/"); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    /** What an {@code <input type=file>} asks for (mode 1: several files). */
    static final class FileInput extends WebChromeClient.FileChooserParams {
        final String[] accept;
        final int mode;

        FileInput(int mode, String... accept) {
            this.mode = mode;
            this.accept = accept;
        }

        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return accept; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
