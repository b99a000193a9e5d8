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
import h6.i;
import h6.p;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import v5.g_2;

public final class BridgeChromeClient extends WebChromeClient {
    public final WebView webView;

    public BridgeChromeClient(WebView webView) {
        super();
        this.webView = webView;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        i.e(permissionRequest, "request");
        String[] resources = permissionRequest.getResources();
        String[] requestedResources = resources == null ? new String[0] : resources;
        WebView webView = this.webView;
        ArrayList permissions = new ArrayList();
        if (g_2.L(requestedResources, "android.webkit.resource.VIDEO_CAPTURE")) {
            permissions.add("android.permission.CAMERA");
        }
        if (g_2.L(requestedResources, "android.webkit.resource.AUDIO_CAPTURE")) {
            permissions.add("android.permission.RECORD_AUDIO");
        }
        if (permissions.isEmpty()) {
            webView.post(new PermissionGrantTask(permissionRequest, requestedResources, this, 0));
            return;
        }
        Context applicationContext = webView.getContext().getApplicationContext();
        if (!permissions.isEmpty()) {
            Iterator it = permissions.iterator();
            while (it.hasNext()) {
                if (b0.e_2.a(applicationContext, (String) it.next()) != 0) {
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
        ValueCallback previousCallback = FileChooserHelper.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        FileChooserHelper.filePathCallback = valueCallback;
        MainActivityAction mainActivityAction = AppConfig.mainActivityAction;
        MainActivity activity = null;
        if (mainActivityAction != null) {
            activity = mainActivityAction.activity;
            int state = MainActivity.state;
        }
        if (activity == null) {
            FileChooserHelper.filePathCallback = null;
            return false;
        }
        try {
            String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
            p mimeTypeHolder = new p(0);
            mimeTypeHolder.b = "*/*";
            if (acceptTypes != null && acceptTypes.length != 0) {
                String firstType = acceptTypes[0];
                i.d(firstType, "get(...)");
                if (!o6.e_2.k0(firstType)) {
                    String acceptType = acceptTypes[0];
                    i.d(acceptType, "get(...)");
                    mimeTypeHolder.b = acceptType;
                }
            }
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType((String) mimeTypeHolder.b);
            if (fileChooserParams != null && fileChooserParams.getMode() == 1) {
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            }
            if (acceptTypes != null && acceptTypes.length > 1) {
                intent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
            }
            boolean wantsCapture = o6.e_2.d0((CharSequence) mimeTypeHolder.b, "image", false) || o6.e_2.d0((CharSequence) mimeTypeHolder.b, "video", false) || i.a(mimeTypeHolder.b, "*/*");
            boolean cameraGranted = b0.e_2.a(activity, "android.permission.CAMERA") == 0;
            if (wantsCapture && !cameraGranted) {
                PermissionUtils.permission("android.permission.CAMERA").callback(new FileChooserIntentCallback(activity, intent, mimeTypeHolder)).request();
            } else {
                FileChooserHelper.launchFileChooser(activity, intent, (String) mimeTypeHolder.b, wantsCapture && cameraGranted);
            }
            return true;
        } catch (Exception e) {
            AppLogger.error(e, "onShowFileChooser failed");
            FileChooserHelper.filePathCallback = null;
            return false;
        }
    }
}
