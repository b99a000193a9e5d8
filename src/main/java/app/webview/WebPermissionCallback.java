/*
 * Finishes a page's camera or microphone request after PermissionUtils has asked the user for the
 * mapped Android permissions. Any denial posts a deny. A grant posts a full grant of the original
 * resources only once each required permission is confirmed held, and a deny otherwise. Both are
 * posted to the WebView, so the request is answered on the UI thread.
 */
package app.webview;

import android.content.Context;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.blankj.utilcode.util.PermissionUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.core.content.ContextCompat;

public final class WebPermissionCallback implements PermissionUtils.FullCallback {
    public final ArrayList requiredPermissions;
    public final Context context;
    public final WebView webView;
    public final PermissionRequest request;
    public final String[] resources;
    public final BridgeChromeClient chromeClient;

    public WebPermissionCallback(ArrayList requiredPermissions, Context context, WebView webView, PermissionRequest permissionRequest, String[] resources, BridgeChromeClient bridgeChromeClient) {
        this.requiredPermissions = requiredPermissions;
        this.context = context;
        this.webView = webView;
        this.request = permissionRequest;
        this.resources = resources;
        this.chromeClient = bridgeChromeClient;
    }

    @Override
    public final void onDenied(List deniedForever, List denied) {
        Intrinsics.checkNotNullParameter(deniedForever, "deniedForever");
        Intrinsics.checkNotNullParameter(denied, "denied");
        // The denied and denied-forever lists are not examined; any denial denies the whole
        // request.
        this.webView.post(new PermissionGrantTask(this.chromeClient, this.resources, this.request));
    }

    @Override
    public final void onGranted(List granted) {
        Intrinsics.checkNotNullParameter(granted, "granted");
        ArrayList permissions = this.requiredPermissions;
        if (!permissions.isEmpty()) {
            Iterator it = permissions.iterator();
            while (it.hasNext()) {
                // The granted list is not relied on alone: each required permission is checked
                // again, and one missing permission denies the request.
                if (ContextCompat.checkSelfPermission(this.context, (String) it.next()) != 0) {
                    this.webView.post(new PermissionGrantTask(this.chromeClient, this.resources, this.request));
                    return;
                }
            }
        }
        this.webView.post(new PermissionGrantTask(this.request, this.resources, this.chromeClient, 0));
    }
}
