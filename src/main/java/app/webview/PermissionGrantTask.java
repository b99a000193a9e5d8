/*
 * Settles a WebView PermissionRequest as a Runnable posted to the WebView. Mode 0 grants the given
 * resources and logs them, mode 1 denies and logs a warning, and any other mode grants without
 * logging. A grant that throws an Exception falls back to a deny, and a deny that throws is caught
 * and discarded.
 */
package app.webview;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;


import app.log.AppLogger;

public final class PermissionGrantTask implements Runnable {
    public final int mode;
    public final PermissionRequest request;
    public final String[] resources;

    /**
     * The chrome client parameter is accepted but not kept.
     */
    public PermissionGrantTask(PermissionRequest permissionRequest, String[] resources, WebChromeClient webChromeClient, int mode) {
        this.mode = mode;
        this.request = permissionRequest;
        this.resources = resources;
    }

    // The secondary WebView's callers pass the resources and the chrome client typed as Object.
    public PermissionGrantTask(PermissionRequest permissionRequest, Object resources, Object webChromeClient, int mode) {
        // The casts throw ClassCastException if resources is not a String[] or the client is not a
        // WebChromeClient.
        this(permissionRequest, (String[]) resources, (WebChromeClient) webChromeClient, mode);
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
                    AppLogger.info("WebView onPermissionRequest granted: " + String.join(", ", grantedResources));
                } catch (Exception e) {
                    AppLogger.error(e, "WebView onPermissionRequest grant failed");
                    // Gives the request an answer even when grant threw.
                    try {
                        grantRequest.deny();
                    } catch (Throwable error) {
                        // createFailure wraps the error and the result is discarded, so a deny
                        // that throws is ignored.
                        kotlin.ResultKt.createFailure(error);
                    }
                }
                return;
            case 1:
                PermissionRequest denyRequest = this.request;
                try {
                    denyRequest.deny();
                } catch (Throwable error2) {
                    kotlin.ResultKt.createFailure(error2);
                }
                // Logged even when deny threw.
                AppLogger.warn("WebView onPermissionRequest denied: " + String.join(", ", this.resources));
                return;
            default:
                // The same grant-then-deny fallback as mode 0, without log lines.
                PermissionRequest quietRequest = this.request;
                String[] quietResources = this.resources;
                try {
                    quietRequest.grant(quietResources);
                } catch (Exception unused) {
                    try {
                        quietRequest.deny();
                    } catch (Throwable error3) {
                        kotlin.ResultKt.createFailure(error3);
                    }
                }
                return;
        }
    }
}
