/*
 * Hosts the app's web front end and its splash. onCreate installs the splash screen, publishes
 * callbacks into AppConfig, and then either skips the splash or sets edge-to-edge system bars and
 * launches a startup routine. showSplash chooses between hiding the splash, showing a banner
 * carousel under it, and launching another routine. loadH5Page builds the local page URL,
 * configures the WebView and its JavaScript bridge, and starts task sync when no sync job is
 * active. The activity also answers WebView file-chooser results and restarts the local HTTP
 * server on resume.
 */
package com.video.xm;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwnerKt;

import app.device.DeviceInfoProvider;

import com.fzksmsnh.skammn2.R;
import com.video.xm.updater.widget.SplashBannerView;

import fi.iki.elonen.NanoHTTPD;

import kotlin.jvm.functions.Function0;

import app.config.AppConfig;
import app.record.RecordingController;

import base.BaseActivity;

import app.insets.AppPrefs;
import util.ClickGuard;
import app.insets.SystemBarStyler;
import android.view.WindowManager;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.List;

import app.ui.ActivityIntentHandler;
import app.ui.ActivityUrlHandler;
import app.ui.MainActivityAction;
import ui.MainActivityRoutine;
import app.ui.MainActivityTask;
import app.ui.ResultMapper;
import app.ui.SplashFinishAction;

import web.bridge.BridgeResultCallback;

import insets.InsetsControllerApi26;
import insets.InsetsControllerApi30;
import insets.InsetsControllerApi35;
import insets.InsetsControllerLegacy;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import json.JsonCodec;

import types.TypeTokenHolder;

import coroutines.BackgroundJob;
import coroutines.CoroutineLauncher;

import kotlinx.coroutines.Dispatchers;

import tasks.TaskInitJob;
import tasks.TaskRegistry;
import app.shield.TaskSyncJob;

import data.LocalServerController;
import app.download.ServerStarter;
import data.StartPageTypeToken;
import data.StartPages;

import defaults.DefaultPages;

import app.binding.MainBinding;

import app.playback.MultiplexDelegate;

import app.theme.ActivityThemer;

import compat.SplashScreenHelper;

import bootstrap.AppBootstrap;

import holder.AppContextHolder;

import app.log.AppLogger;

import scope.AppScope;

import bridge.JsBridge;

import app.webview.BridgeChromeClient;
import app.webview.BridgeWebViewClient;
import app.webview.FileChooserHelper;

import text.StringReplacer;
import text.StringUtils;

import widget.BannerAdapter;

import lazy.AppStorageSpec;

import layout.ContainerLayoutParams;

public final class MainActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Holds the MainBinding produced by the MainActivityAction passed in the constructor.
     * getBinding reads it through getValue and casts it.
     */
    public final AppStorageSpec bindingHolder;
    /**
     * Built by the first showOverlay call and reused after that. It stays null until then, which
     * is why hideOverlay checks for null.
     */
    public FrameLayout loadingOverlay;

    public MainActivity() {
        MainActivityAction action = new MainActivityAction(this, 2);
        this.bindingHolder = new AppStorageSpec(action);
    }

    /**
     * Fades the splash to transparent over 500 ms. action runs only when the fade ends, so
     * whatever it starts follows the splash being gone.
     */
    public final void fadeOutThen(Function0 action) {
        // The faded-out splash is hidden, so it no longer takes the clicks meant for the banner below
        // it, and the startup progress drawn over it goes with it.
        getBinding().splashView.animate().alpha(0.0f).setDuration(500).withEndAction(() -> {
            getBinding().splashView.setVisibility(View.GONE);
            getBinding().progressContainer.setVisibility(View.GONE);
            action.invoke();
        }).start();
    }


    public final MainBinding getBinding() {
        Object binding = this.bindingHolder.getValue();
        return (MainBinding) binding;
    }

    /**
     * Fades the overlay out over 300 ms and runs a MainActivityTask when the fade ends. Does
     * nothing if showOverlay never ran.
     */
    public final void hideOverlay() {
        View overlay = this.loadingOverlay;
        if (overlay != null) {
            ViewPropertyAnimator animator = overlay.animate();
            if (animator != null) {
                ViewPropertyAnimator animator1 = animator.alpha(0.0f);
                if (animator1 != null) {
                    ViewPropertyAnimator animator2 = animator1.setDuration(300);
                    if (animator2 != null) {
                        ViewPropertyAnimator animator3 = animator2.withEndAction(new MainActivityTask(this, 0));
                        if (animator3 != null) {
                            animator3.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * With skipSplash true, only the system bars are restyled and the splash, progress and overlay
     * are hidden. Otherwise a non-empty page list brings up the banner, and an empty one launches
     * MainActivityRoutine with argument 0 instead.
     */
    public final void showSplash(boolean skipSplash) {
        AppStorageSpec jsonCodecHolder = StartPages.jsonCodec;
        SharedPreferences preferences = AppPrefs.get();
        // key_start_page_list holds a JSON list. A missing, null or empty value leaves
        // DefaultPages.list in use.
        String string = preferences.getString("key_start_page_list", "");
        if (string == null) {
            string = "";
        }
        List pages = DefaultPages.list;
        if (string.length() != 0) {
            try {
                Type type = new StartPageTypeToken().type;
                AppStorageSpec codecHolder = StartPages.jsonCodec;
                JsonCodec codec = (JsonCodec) codecHolder.getValue();
                TypeTokenHolder typeToken = new TypeTokenHolder(type);
                // Parsed with StartPages' codec and a type token for the start-page list. A null
                // result keeps the defaults, as does any exception.
                List list = (List) codec.fromJson(new StringReader(string), typeToken);
                if (list != null) {
                    pages = list;
                }
            } catch (Exception e) {
                // a malformed cached list keeps the default pages
            }
        }
        AppStorageSpec startPagesHolder = StartPages.jsonCodec;
        SharedPreferences preferences2 = AppPrefs.get();
        // Passed to the banner as countdownSeconds; 5 when the key was never stored.
        int startTime = preferences2.getInt("key_app_start_time", 5);
        if (skipSplash) {
            SystemBarStyler.applySystemBars(this);
            // 8 is View.GONE.
            getBinding().splashView.setVisibility(8);
            getBinding().progressContainer.setVisibility(View.GONE);
            hideOverlay();
        } else if (!pages.isEmpty()) {
            SplashBannerView view = new SplashBannerView(this);
            // Adding the banner at the splash view's index places it before the splash in drawing
            // order. The banner therefore sits beneath the splash and shows through as the splash
            // fades.
            int indexOfChild = getBinding().root.indexOfChild(getBinding().splashView);
            // -1 for both width and height is MATCH_PARENT, so the banner fills the root.
            ContainerLayoutParams params = new ContainerLayoutParams(-1, -1);
            getBinding().root.addView(view, indexOfChild, params);
            if (pages.isEmpty()) {
                view.cancelJobs();
                Function0 onSkipOrFinish = view.onSkipOrFinish;
                if (onSkipOrFinish != null) {
                    onSkipOrFinish.invoke();
                }
            } else {
                view.countdownSeconds = startTime;
                view.delayMillis = 1500;
                view.active = true;
                BannerAdapter adapter = new BannerAdapter(pages, new BridgeResultCallback(view, 2));
                view.bannerPager.setAdapter(adapter);
                // The view is registered as an observer of the activity lifecycle, so its
                // lifecycle callbacks follow the activity.
                Lifecycle lifecycle = getLifecycle();
                view.lifecycle = lifecycle;
                if (lifecycle != null) {
                    lifecycle.addObserver(view);
                }
            }
            // The click and finish handlers are attached after the banner is set up. The fade then
            // starts, and DeviceInfoProvider(9) is invoked when it ends.
            view.setOnBannerClick(new ActivityIntentHandler(this, 0));
            view.setOnSkipOrFinish(new SplashFinishAction(view, this));
            fadeOutThen(new DeviceInfoProvider(9));
        } else {
            // No pages to show, so the startup routine runs in the activity's lifecycle scope and
            // is cancelled if the activity is destroyed.
            CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new MainActivityRoutine(this, null, 0), 3);
        }
    }

    public final void loadH5Page() {
        String separator;
        String localhostUrl = StringReplacer.replace(ServerStarter.baseUrl, "127.0.0.1", "localhost");
        String trimmedUrl = StringUtils.removeSuffix(localhostUrl, "/index.html");
        String baseUrl = StringUtils.removeSuffix(trimmedUrl, "/");
        String string = AppPrefs.get().getString("key_h5_version", null);
        if (string == null) {
            string = "";
        }
        String pageUrl = baseUrl + "/index.html?h5Version=" + string;
        // A blank apiHost falls back to the host cached under cache_api_host, or to empty text.
        // The result is stored back into AppConfig for later readers.
        boolean hostBlank = StringUtils.isBlank(AppConfig.apiHost);
        if (hostBlank) {
            String cachedHost = AppPrefs.get().getString("cache_api_host", "");
            AppConfig.apiHost = cachedHost == null ? "" : cachedHost;
        }
        String host = AppConfig.apiHost;
        String token = AppPrefs.get().getString("local_token", "");
        if (token == null) {
            token = "";
        }
        // pageUrl always contains ? from its h5Version query, so this always picks &.
        if (StringUtils.contains(pageUrl, "?", false)) {
            separator = "&";
        } else {
            separator = "?";
        }
        String tokenParam = "&token=";
        // The token becomes &token=value only when non-empty. An empty token adds nothing, so the
        // parameter is left out.
        if (token.length() > 0) {
            token = tokenParam + token;
        } else {
            token = "";
        }
        String url = new StringBuilder().append(pageUrl).append(separator).append("sourceType=app").append(token).append("&host=").append(host).append("&cid=95").toString();

        WebView webView = getBinding().webView;
        WebSettings settings = webView.getSettings();
        String userAgentString = settings.getUserAgentString();
        String userAgentSuffix = " video-999";        settings.setUserAgentString(userAgentString + userAgentSuffix);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setTextZoom(100);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new BridgeChromeClient(webView));
        webView.setWebViewClient(new BridgeWebViewClient(0));
        // Page scripts reach the JsBridge under the name androidJsBridge. It is added before
        // loadUrl so the first loaded page already sees it.
        webView.addJavascriptInterface(new JsBridge(webView), "androidJsBridge");
        // the token is masked so it never reaches the log
        String logMessage = "loadUrl:".concat(token.length() > 0 ? url.replace(token, "&token=***") : url);
        AppLogger.log(logMessage);
        boolean blank = StringUtils.isBlank(url);
        if (!blank) {
            webView.loadUrl(url);
        }
        // Init and sync are launched only when no sync job is active, so repeated page loads do
        // not stack sync jobs. A finished job counts as inactive, so a later load starts a new
        // pair. The init job runs on the IO dispatcher; the sync job's handle is kept in
        // TaskRegistry for this check.
        BackgroundJob runningJob = TaskRegistry.syncJob;
        if (runningJob == null || !runningJob.isActive()) {
            AppScope appScope = AppContextHolder.scope;
            TaskInitJob init = new TaskInitJob(0, null);
            CoroutineLauncher.launch(appScope, Dispatchers.getIO(), init, 2);
            TaskSyncJob sync = new TaskSyncJob(1, null);
            BackgroundJob syncJob = CoroutineLauncher.launch(appScope, TaskRegistry.dispatcher, sync, 2);
            TaskRegistry.syncJob = syncJob;
        }
    }

    /**
     * Builds the dimmed full-screen overlay once and attaches it to the window's content view only
     * when it has no parent. Repeated calls therefore neither rebuild it nor add it twice.
     */
    public final void showOverlay() {
        FrameLayout overlay = this.loadingOverlay;
        ViewParent parent = null;
        if (overlay == null) {
            FrameLayout layout = new FrameLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // 0x4D is 77 of 255, so this is black at about 30% opacity.
            layout.setBackgroundColor(Color.parseColor("#4D000000"));
            // Clickable and focusable so touches stop at the overlay instead of reaching the page
            // beneath.
            layout.setClickable(true);
            layout.setFocusable(true);
            View imageView = new AppCompatImageView(this, null);


            // A 100 dp square indicator; gravity 17 is Gravity.CENTER (CENTER_VERTICAL 16 plus
            // CENTER_HORIZONTAL 1).
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(RecordingController.dpToPx(100), RecordingController.dpToPx(100));
            params.gravity = 17;
            imageView.setLayoutParams(params);
            // The image and spin are set up in a posted runnable, so they run on a later pass of
            // the main thread rather than during construction.
            imageView.post(() -> startLoadingIndicator(imageView));
            layout.addView(imageView);
            this.loadingOverlay = layout;
        }
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View overlayView = this.loadingOverlay;
        if (overlayView != null) {
            parent = overlayView.getParent();
        }
        if (parent == null) {
            content.addView(this.loadingOverlay);
        }
    }

    /** The overlay's loading indicator: a ring turning once a second until the overlay goes. */
    private static void startLoadingIndicator(View imageView) {
        ((AppCompatImageView) imageView).setImageResource(R.drawable.loading_ring);
        // Pivots at half the view's own width and height turn it about its centre. Linear
        // interpolation keeps the speed even across each repeat.
        RotateAnimation spin = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(spin);
    }

    /**
     * Delivers the WebView file-chooser result for request 10001. Afterwards it clears the shared
     * callback and camera URI, so the stored callback is answered here once and not reused.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            Uri[] results = null;
            // -1 is RESULT_OK. Any other code, including cancel, sends null to the callback so the
            // page's file input still gets an answer.
            if (resultCode == -1) {
                if (data != null) {
                    ClipData clipData = data.getClipData();
                    // Multiple selection: each ClipData item's URI is kept in order, so three
                    // picked files give a three-element array. A single pick arrives through
                    // getData instead.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        int itemCount = clipData.getItemCount();
                        results = new Uri[itemCount];
                        int i = 0;
                        while (i < itemCount) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            results[i] = uri;
                            i++;
                        }
                    } else if (data.getData() != null) {
                        Uri data2 = data.getData();
                        results = new Uri[]{data2};
                    }
                }

                // When nothing was picked, the camera URI kept in FileChooserHelper is used. With
                // neither, null is delivered.
                if (results == null) {
                    Uri cameraUri = FileChooserHelper.cameraUri;
                    if (cameraUri != null) {
                        results = new Uri[]{cameraUri};
                    }
                }
                ValueCallback filePathCallback2 = FileChooserHelper.filePathCallback;
                if (filePathCallback2 != null) {
                    filePathCallback2.onReceiveValue(results);
                }
            } else {
                ValueCallback filePathCallback3 = FileChooserHelper.filePathCallback;
                if (filePathCallback3 != null) {
                    filePathCallback3.onReceiveValue(null);
                }
            }


            FileChooserHelper.filePathCallback = null;
            FileChooserHelper.cameraUri = null;
        }
    }


    /**
     * Picks ActivityThemer on API 31 and later and SplashScreenHelper below that, and calls
     * install before super.onCreate and setContentView.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int sdkInt = Build.VERSION.SDK_INT;
        SplashScreenHelper helper;
        if (sdkInt >= 31) {
            helper = new ActivityThemer(this);
        } else {
            helper = new SplashScreenHelper(this, 12);
        }
        helper.install();
        // saved state is deliberately discarded
        super.onCreate(null);
        setContentView(getBinding().root);
        View splashView = getBinding().splashView;
        ClickGuard guard = new ClickGuard();
        // Giving the splash a click listener makes it clickable, so taps land on it rather than on
        // the views beneath while it shows.
        splashView.setOnClickListener(guard);

        // These AppConfig hooks point at this instance. onDestroy clears each one only if it still
        // points here, so a newer MainActivity's hooks survive an older one being destroyed.
        AppConfig.mainAction = new MainActivityAction(this, 0);
        AppConfig.urlHandler = new ActivityUrlHandler(this, 0);
        AppConfig.pageCallback = new MainActivityAction(this, 1);

        AppConfig.pipUnsupportedCallback = new ResultMapper(0);
        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            // Back walks the page's history; at its start the app goes to the background.
            @Override
            public void handleOnBackPressed() {
                WebView webView = getBinding().webView;
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    moveTaskToBack(true);
                }
            }
        });
        boolean skip = true;
        if (getIntent().getBooleanExtra("key_skip_splash", false)) {
            showSplash(skip);
        } else {
            final Window window = getWindow();

            View decorView = window.getDecorView();
            MultiplexDelegate delegate = new MultiplexDelegate(decorView);
            int apiLevel = Build.VERSION.SDK_INT;
            InsetsControllerLegacy controller;
            // The insets controller is chosen by API level, with separate classes for 35 and up,
            // 30 and up, 26 and up, and older. All are used through the legacy type.
            if (apiLevel >= 35) {
                controller = new InsetsControllerApi35(window, delegate);
            } else if (apiLevel >= 30) {
                controller = new InsetsControllerApi30(window, delegate);
            } else {
                if (apiLevel >= 26) {
                    controller = new InsetsControllerApi26(window, delegate);
                } else {
                    controller = new InsetsControllerLegacy(window, delegate);
                }
            }
            // Edge to edge: content draws under the bars, the bars are made transparent (colour
            // 0), and light appearance is turned off so bar icons are drawn light over the
            // content.
            AppBootstrap.setDecorFitsSystemWindows(window, false);
            if (sdkInt >= 28) {
                // Short-edges mode lets content extend into a display cutout. The check reuses the
                // SDK level read at the top of onCreate.
                window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
            controller.setAppearanceLightStatusBars(false);
            controller.setAppearanceLightNavigationBars(false);

            // Startup routine for the normal launch path, in the lifecycle scope so it is
            // cancelled with the activity.
            CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(this), null, new MainActivityRoutine(this, null, 1), 3);
        }
    }

    @Override
    public final void onDestroy() {
        MainActivityAction action = AppConfig.mainAction;
        if (action != null) {
            Object owner = action.activity;
            // Identity check, because another MainActivity may have replaced the hook since this
            // one set it.
            if (owner == this) {
                AppConfig.mainAction = null;
            }
        }
        if (AppConfig.urlHandler != null && AppConfig.urlHandler.activity == this) AppConfig.urlHandler = null;
        if (AppConfig.pageCallback != null && AppConfig.pageCallback.activity == this) AppConfig.pageCallback = null;
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. Only a skip request acts here;
        // any other intent leaves the current page as it is.
        setIntent(intent);
        if (intent.getBooleanExtra("key_skip_splash", false)) {
            showSplash(true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        NanoHTTPD server = LocalServerController.server;
        // Restarts the local HTTP server when it is missing or no longer alive, but only if a root
        // path was saved earlier. The log line reports the stored port, or 0 when none is stored,
        // while restart is given only the root path.
        if (server == null || !server.isAlive()) {
            SharedPreferences preferences = AppPrefs.get();
            String rootPath = "";
            String str = preferences.getString("local_server_root_path", "");
            if (str != null) {
                rootPath = str;
            }
            if (rootPath.length() > 0) {
                SharedPreferences target = AppPrefs.get();
                int port = target.getInt("local_server_port", 0);
                String logMsg = "LocalServer 检测到停止或进程恢复，正在使用原端口 " + port + " 尝试静默重启...";

                AppLogger.log(logMsg);

                LocalServerController.restart(rootPath);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // nothing is saved; onCreate always starts without saved state
    }

}
