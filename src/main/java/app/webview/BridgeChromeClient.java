/*
 * Serves a bridge WebView's permission and file-chooser requests. A page's camera or microphone
 * request is mapped to Android runtime permissions. When all of them are already held, or none
 * apply, a PermissionGrantTask posted to the WebView grants it; otherwise PermissionUtils asks the
 * user and WebPermissionCallback settles the request. A file-chooser request stores the page's
 * callback in the static FileChooserHelper.filePathCallback, builds a GET_CONTENT intent from the
 * accepted types and launches it through FileChooserHelper, asking for the camera first when
 * capture applies.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.blankj.utilcode.util.PermissionUtils;
import com.video.xm.MainActivity;

import app.config.AppConfig;
import app.log.AppLogger;
import app.ui.MainActivityAction;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.collections.ArraysKt;

public final class BridgeChromeClient extends WebChromeClient {
    public final WebView webView;

    public BridgeChromeClient(WebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        Intrinsics.checkNotNullParameter(permissionRequest, "request");
        String[] resources = permissionRequest.getResources();
        // A null resource list becomes an empty array, which ends in a grant of nothing.
        String[] requestedResources = resources == null ? new String[0] : resources;
        WebView webView = this.webView;
        ArrayList permissions = new ArrayList();
        if (ArraysKt.contains(requestedResources, "android.webkit.resource.VIDEO_CAPTURE")) {
            permissions.add("android.permission.CAMERA");
        }
        if (ArraysKt.contains(requestedResources, "android.webkit.resource.AUDIO_CAPTURE")) {
            permissions.add("android.permission.RECORD_AUDIO");
        }
        // With no camera or microphone resource requested, no runtime permission is needed and the
        // request is granted as is. Posting runs the grant on the UI thread after this callback
        // returns.
        if (permissions.isEmpty()) {
            webView.post(new PermissionGrantTask(permissionRequest, requestedResources, this, 0));
            return;
        }
        Context applicationContext = webView.getContext().getApplicationContext();
        if (!permissions.isEmpty()) {
            Iterator it = permissions.iterator();
            while (it.hasNext()) {
                // 0 is PERMISSION_GRANTED. At the first permission not held, every mapped
                // permission, held or not, is requested and the callback decides; reaching the end
                // of the loop means each one is held.
                if (androidx.core.content.ContextCompat.checkSelfPermission(applicationContext, (String) it.next()) != 0) {
                    String[] permissionArray = (String[]) permissions.toArray(new String[0]);
                    PermissionUtils.permission(Arrays.copyOf(permissionArray, permissionArray.length)).callback(new WebPermissionCallback(permissions, applicationContext, webView, permissionRequest, requestedResources, this)).request();
                    return;
                }
            }
        }
        webView.post(new PermissionGrantTask(permissionRequest, requestedResources, this, 0));
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        super.onPermissionRequestCanceled(permissionRequest);
        AppLogger.warn("WebView onPermissionRequestCanceled");
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A chooser still open from earlier receives null, which the page sees as cancelled,
        // before its callback is replaced.
        ValueCallback previousCallback = FileChooserHelper.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        FileChooserHelper.filePathCallback = valueCallback;
        MainActivityAction mainActivityAction = AppConfig.mainAction;
        MainActivity activity = null;
        if (mainActivityAction != null) {
            activity = mainActivityAction.activity;
        }
        // With no activity to launch from, the callback is dropped, and false tells WebView this
        // client will not answer it.
        if (activity == null) {
            FileChooserHelper.filePathCallback = null;
            return false;
        }
        try {
            String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
            Ref.ObjectRef mimeTypeHolder = new Ref.ObjectRef();
            mimeTypeHolder.element = "*/*";
            if (acceptTypes != null && acceptTypes.length != 0) {
                String firstType = acceptTypes[0];
                Intrinsics.checkNotNullExpressionValue(firstType, "get(...)");
                if (!kotlin.text.StringsKt.isBlank(firstType)) {
                    String acceptType = acceptTypes[0];
                    Intrinsics.checkNotNullExpressionValue(acceptType, "get(...)");
                    mimeTypeHolder.element = acceptType;
                }
            }
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType((String) mimeTypeHolder.element);
            // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE.
            if (fileChooserParams != null && fileChooserParams.getMode() == 1) {
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            if (acceptTypes != null && acceptTypes.length > 1) {
                intent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
            }
            // Capture is offered for image, video or any type. In the example above only video
            // capture is added, because the helper also looks at the first type alone.
            boolean wantsCapture = kotlin.text.StringsKt.contains((CharSequence) mimeTypeHolder.element, "image", false) || kotlin.text.StringsKt.contains((CharSequence) mimeTypeHolder.element, "video", false) || Intrinsics.areEqual(mimeTypeHolder.element, "*/*");
            boolean cameraGranted = androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0;
            // The CAMERA prompt comes first; FileChooserIntentCallback launches the chooser
            // whichever way the user answers.
            if (wantsCapture && !cameraGranted) {
                PermissionUtils.permission("android.permission.CAMERA").callback(new FileChooserIntentCallback(activity, intent, mimeTypeHolder)).request();
            } else {
                FileChooserHelper.launchFileChooser(activity, intent, (String) mimeTypeHolder.element, wantsCapture && cameraGranted);
            }
            return true;
        } catch (Exception e) {
            AppLogger.error(e, "onShowFileChooser failed");
            FileChooserHelper.filePathCallback = null;
            return false;
        }
    }
}
