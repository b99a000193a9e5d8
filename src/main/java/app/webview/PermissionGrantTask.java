package app.webview;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import androidx.emoji2.text.v_2;

import app.log.AppLogger;
import v5.g_2;

public final class PermissionGrantTask implements Runnable {
    public final int mode;
    public final PermissionRequest request;
    public final String[] resources;

    public PermissionGrantTask(PermissionRequest permissionRequest, String[] resources, WebChromeClient webChromeClient, int mode) {
        this.mode = mode;
        this.request = permissionRequest;
        this.resources = resources;
    }

    // Builds a task that denies the request.
    public PermissionGrantTask(BridgeChromeClient chromeClient, String[] resources, PermissionRequest permissionRequest) {
        this.mode = 1;
        this.resources = resources;
        this.request = permissionRequest;
    }

    // Mode 0 grants and logs, mode 1 denies, any other mode grants without logging.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PermissionRequest grantRequest = this.request;
                String[] grantedResources = this.resources;
                try {
                    grantRequest.grant(grantedResources);
                    AppLogger.info("WebView onPermissionRequest granted: " + g_2.T(grantedResources));
                } catch (Exception e) {
                    AppLogger.error(e, "WebView onPermissionRequest grant failed");
                    try {
                        grantRequest.deny();
                    } catch (Throwable error) {
                        s0.d_2.g(error);
                    }
                }
                return;
            case 1:
                PermissionRequest denyRequest = this.request;
                try {
                    denyRequest.deny();
                } catch (Throwable error2) {
                    s0.d_2.g(error2);
                }
                AppLogger.warn(v_2.o("WebView onPermissionRequest denied: ", g_2.T(this.resources)));
                return;
            default:
                PermissionRequest quietRequest = this.request;
                String[] quietResources = this.resources;
                try {
                    quietRequest.grant(quietResources);
                } catch (Exception unused) {
                    try {
                        quietRequest.deny();
                    } catch (Throwable error3) {
                        s0.d_2.g(error3);
                    }
                }
                return;
        }
    }
}
