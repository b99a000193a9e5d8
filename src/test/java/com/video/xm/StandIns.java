package com.video.xm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.chengzi.api.ChengZi;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.binding.MainBinding;

import app.config.AppConfig;
import stubs.backend.BackendStandIn;

/** Test support: the backend stand-in, the app's settings pointed at it, and the main looper pumped. */
public final class StandIns {
    private static BackendStandIn backend;

    private StandIns() {
    }

    /** The running backend stand-in (one per test JVM), with the app's settings pointed at it. */
    public static synchronized BackendStandIn backend() throws Exception {
        if (backend == null) {
            backend = new BackendStandIn(new File("stubs/h5"));
        }
        backend.h5Version = "1.0.0";
        backend.h5Folder = new File("stubs/h5");
        backend.bundleAvailable = true;
        backend.tasks.clear();
        backend.outages.clear();
        backend.notices.clear();
        backend.holds.clear();
        backend.received.clear();
        backend.exitMessage = "";
        backend.exitAvailable = true;
        String base = backend.baseUrl();
        AppConfig.apiBaseUrl = base;
        AppConfig.h5ManifestUrl = base + "/h5/manifest";
        AppConfig.shieldTarget = "127.0.0.1:" + backend.getListeningPort();
        AppConfig.shieldKeyA = "shield-key-a";
        AppConfig.shieldKeyB = "shield-key-b";
        AppConfig.s3Endpoint = base + "/s3";
        ChengZi.endpoint = base + "/attribution";
        return backend;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The URL the WebView loaded last, or null. */
    public static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * Hands every startup progress text MainActivity shows to the sink, from
     * its first one on: the watcher goes on the progress text as soon as the activity is created.
     */
    public static void onProgress(Consumer<String> sink) {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCallbacksAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                if (!(activity instanceof MainActivity)) return;
                MainBinding binding = ((MainActivity) activity).getBinding();
                binding.tvProgressText.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                    @Override public void afterTextChanged(Editable s) {
                        sink.accept(s.toString());
                    }
                });
            }
        });
    }

    /** Starts MainActivity and runs the launch until its WebView loads the H5 page. */
    public static ActivityController<MainActivity> launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = controller.get().getBinding().webView;
        runUntil(() -> loadedUrl(webView) != null);
        return controller;
    }

    /** ActivityLifecycleCallbacks with nothing to do by default. */
    public abstract static class ActivityCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override public void onActivityCreated(Activity activity, Bundle state) { }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
