/*
 * Hosts a full-screen WebView that shows an HTML document or a URL taken from the "htmlContent"
 * preference, under an optional title bar built in code. onCreate reads the "title" and "showNav"
 * extras, builds the view tree, configures the WebView and hands it to SecondaryWebViewClient and
 * SecondaryWebChromeClient; blank content closes the activity at once. File picking spans two
 * calls that share state: launchFileChooser starts a chooser under request code 10001 and may
 * prepare pendingCaptureUri, then onActivityResult passes the chosen URIs to
 * FileChooserHelper.filePathCallback and clears both the callback and pendingCaptureUri.
 */
package com.video.xm.bridge.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.activity.OnBackPressedCallback;

import com.fzksmsnh.skammn2.R;

import base.BaseActivity;

import app.insets.AppPrefs;
import app.insets.SystemBarStyler;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.webview.FileChooserHelper;

import app.range.StringOps;
import app.range.StringSearch;

import app.ui2.SecondaryWebViewClient;
import app.ui2.SecondaryWebChromeClient;

public final class SecondaryWebViewActivity extends BaseActivity {
    public static final int NONE = 0;
    /**
     * The content WebView created in onCreate; the back-press handler, the settings block and
     * onDestroy all read it through this field or the same local.
     */
    public WebView webView;
    /**
     * Content URI of the cache file a camera capture writes into; set by launchFileChooser and
     * used by onActivityResult when the result intent carries no URI.
     */
    public Uri pendingCaptureUri;

    // Opens the system chooser; when capture is allowed, camera/video capture intents are offered as well.
    public static final void launchFileChooser(SecondaryWebViewActivity secondaryWebViewActivity, Activity activity, Intent intent, String acceptType, boolean allowCapture) {
        String type = acceptType;
        ArrayList arrayList = new ArrayList();
        // Reset first so that, when no image capture intent gets built below, onActivityResult has
        // no capture file to fall back to.
        secondaryWebViewActivity.pendingCaptureUri = null;
        if (allowCapture) {
            Intent captureIntent;
            if (StringOps.contains(type, "image", false) || type.equals("*/*")) {
                captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                try {
                    // The file sits in the app cache directory and the millisecond timestamp gives
                    // each call its own name.
                    File file = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                    // The authority is the package name plus ".bridge.fileprovider", so it must
                    // match a declared FileProvider; if getUriForFile throws, the catch drops the
                    // image intent and pendingCaptureUri stays null.
                    Uri forFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".bridge.fileprovider", file);
                    secondaryWebViewActivity.pendingCaptureUri = forFile;
                    // The "output" extra tells the camera where to write the image, which is why
                    // its result can come back without data.
                    captureIntent.putExtra("output", forFile);
                    arrayList.add(captureIntent);
                } catch (Exception e) {
                }
            }
            // Video capture gets no output URI, so only the returned intent can supply its result.
            if (StringOps.contains(type, "video", false) || type.equals("*/*")) {
                arrayList.add(new Intent("android.media.action.VIDEO_CAPTURE"));
            }
        }
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        // The caller's intent is the main chooser target; capture intents are added as initial
        // intents only when at least one was built.
        chooserIntent.putExtra("android.intent.extra.INTENT", intent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Choose an action");
        if (!arrayList.isEmpty()) {
            Intent[] intentArr = (Intent[]) arrayList.toArray(new Intent[0]);
            chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) intentArr);
        }
        try {
            // 10001 is the request code onActivityResult matches on.
            activity.startActivityForResult(chooserIntent, 10001);
        } catch (Exception e) {
            // If the chooser can't start, the pending WebView callback is answered with null and
            // cleared so the page isn't left waiting and a later chooser can register its own
            // callback.
            ValueCallback valueCallback = FileChooserHelper.filePathCallback;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            FileChooserHelper.filePathCallback = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 10001 is handled here; other codes go no further than the superclass.
        if (requestCode == 10001) {
            // -1 is Activity.RESULT_OK; any other code, including a cancel, sends null to the
            // callback.
            if (resultCode == -1) {
                Uri[] uriArr = null;
                if (intent != null) {
                    ClipData clipData = intent.getClipData();
                    // Multiple selections arrive as ClipData and win over getData; three picked
                    // photos give a three-element array in ClipData order.
                    if (clipData != null && clipData.getItemCount() > 0) {
                        int itemCount = clipData.getItemCount();
                        uriArr = new Uri[itemCount];
                        for (int index = 0; index < itemCount; index++) {
                            uriArr[index] = clipData.getItemAt(index).getUri();
                        }
                    } else if (intent.getData() != null) {
                        uriArr = new Uri[]{intent.getData()};
                    }
                }
                // Camera capture returns no data; fall back to the prepared output file.
                if (uriArr == null) {
                    Uri uri = this.pendingCaptureUri;
                    if (uri != null) {
                        uriArr = new Uri[]{uri};
                    }
                }
                ValueCallback valueCallback = FileChooserHelper.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(uriArr);
                }
            } else {
                ValueCallback valueCallback = FileChooserHelper.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
            }
            // Both shared fields are cleared after every 10001 result, success or not, so the next
            // chooser starts clean.
            FileChooserHelper.filePathCallback = null;
            this.pendingCaptureUri = null;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String stringExtra = getIntent().getStringExtra("title");
        CharSequence charSequence = stringExtra != null ? stringExtra : "";
        // showNav may arrive as Boolean, Number or String, and a missing extra or any other type
        // keeps the bar; a Number shows it when non-zero, a String only when "1" or "true" in any
        // case, so "yes" or "0" hide it.
        Object obj = getIntent().getExtras() != null ? getIntent().getExtras().get("showNav") : null;
        boolean showNav = true;
        if (obj != null) {
            if (obj instanceof Boolean) {
                showNav = ((Boolean) obj).booleanValue();
            } else if (obj instanceof Number) {
                showNav = ((Number) obj).intValue() != NONE;
            } else if (obj instanceof String && !obj.equals("1") && !((String) obj).equalsIgnoreCase("true")) {
                showNav = false;
            }
        }
        final Activity activity = this;
        int parseColor = Color.parseColor("#1F2329");
        // Sizes below are dp times density; at density 3 the bar is 132 px tall and the button
        // padding 30 px.
        float density = this.getResources().getDisplayMetrics().density;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(parseColor);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        int barHeight;
        if (showNav) {
            barHeight = (int) (44 * density);
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setBackgroundColor(parseColor);
            int padding = (int) (10 * density);
            ImageButton imageButton = new ImageButton(activity);
            imageButton.setBackgroundColor(0);
            imageButton.setImageResource(R.drawable.arrow_white);
            imageButton.setPadding(padding, padding, padding, padding);
            imageButton.setOnClickListener(v -> finish());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -1);
            // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL, putting the back arrow at the
            // leading edge.
            layoutParams.gravity = 8388627;
            layoutParams.leftMargin = (int) (8 * density);
            frameLayout.addView(imageButton, layoutParams);
            TextView textView = new TextView(activity);
            // A missing or empty title falls back to a fixed label, and only when the bar is
            // shown.
            if (charSequence.length() == 0) {
                charSequence = "详情";
            }
            textView.setText(charSequence);
            textView.setTextColor(-1);
            textView.setTextSize(2, 17.0f);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(17);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams2.gravity = 17;
            // The 50 dp side margins keep a long, ellipsized title clear of the back button.
            layoutParams2.leftMargin = (int) (50 * density);
            layoutParams2.rightMargin = (int) (50 * density);
            frameLayout.addView(textView, layoutParams2);
            linearLayout.addView(frameLayout, new LinearLayout.LayoutParams(-1, barHeight));
        }
        WebView webView = new WebView(activity);
        // Height 0 with weight 1 makes the WebView take all space the bar leaves.
        webView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        this.webView = webView;
        linearLayout.addView(webView);
        setContentView(linearLayout);
        SystemBarStyler.applySystemBars(this);
        // Back walks the WebView history first and closes the activity only when there is nothing
        // left to go back to.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) { @Override public void handleOnBackPressed() { if (webView != null && webView.canGoBack()) webView.goBack(); else finish(); } });
        // The page comes from shared preferences, not the intent; blank content finishes the
        // activity before the WebView is configured or loaded.
        String string = AppPrefs.getPrefs().getString("htmlContent", "");
        if (string == null) {
            string = "";
        }
        if (StringOps.isBlank(string)) {
            finish();
            return;
        }
        WebView targetView;
        WebView webView2 = this.webView;
        if (webView2 != null) {
            WebSettings settings = webView2.getSettings();
            // The token is appended to the default user agent, so pages see the stock string plus
            // " video-999".
            settings.setUserAgentString(settings.getUserAgentString() + " video-999");
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setTextZoom(100);
            settings.setMediaPlaybackRequiresUserGesture(false);
            webView2.setWebViewClient(new SecondaryWebViewClient(this));
            webView2.setWebChromeClient(new SecondaryWebChromeClient(webView2, this));
        }
        // Markup is rendered inline; anything else is treated as a URL.
        String lowerCase = StringOps.trim(string).toString().toLowerCase(Locale.ROOT);
        boolean startsWithDoctype = StringSearch.startsWith(lowerCase, "<!doctype html", false);
        if (!startsWithDoctype) {
            if (!StringSearch.startsWith(lowerCase, "<html", false)) {
                targetView = this.webView;
                if (targetView != null) {
                    targetView.loadUrl(string);
                    return;
                }
                return;
            }
        }
        targetView = this.webView;
        if (targetView != null) {
            // With a null base URL the markup loads as about:blank, with no origin of its own.
            targetView.loadDataWithBaseURL(null, string, "text/html", "UTF-8", null);
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView is destroyed before the superclass teardown so its resources go with the
        // activity.
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
