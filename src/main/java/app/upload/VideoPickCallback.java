package app.upload;

import android.webkit.WebView;

import functions.Invokable;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * A permission's answer for chooseVideo. The album step (first constructor) asks for the camera next
 * when it may be used; the camera step (second constructor) opens the pick screen with the sources
 * still allowed.
 */
public final class VideoPickCallback implements Invokable<Boolean, Unit> {
    public final boolean cameraStep;
    public final String tipsText;
    public final WebView webView;
    public final String cbMode;
    public final JSONObject config;
    public final boolean allowCamera;
    public final boolean allowAlbum;

    /** The album step. */
    public VideoPickCallback(boolean allowCamera, String tipsText, WebView webView, String cbMode, JSONObject config,
                             boolean allowAlbum) {
        this.cameraStep = false;
        this.allowCamera = allowCamera;
        this.tipsText = tipsText;
        this.webView = webView;
        this.cbMode = cbMode;
        this.config = config;
        this.allowAlbum = allowAlbum;
    }

    /** The camera step. */
    public VideoPickCallback(String tipsText, WebView webView, String cbMode, JSONObject config, boolean allowCamera,
                             boolean allowAlbum) {
        this.cameraStep = true;
        this.tipsText = tipsText;
        this.webView = webView;
        this.cbMode = cbMode;
        this.config = config;
        this.allowCamera = allowCamera;
        this.allowAlbum = allowAlbum;
    }

    @Override
    public Unit invoke(Boolean granted) {
        if (cameraStep) {
            BridgeResponder.respondVideo(webView, cbMode, config, allowCamera && granted, allowAlbum);
        } else {
            boolean albumGranted = allowAlbum && granted;
            if (allowCamera) {
                PermissionHelper.requestPermissions("camera", "相机", tipsText,
                        new VideoPickCallback(tipsText, webView, cbMode, config, allowCamera, albumGranted));
            } else {
                BridgeResponder.respondVideo(webView, cbMode, config, false, albumGranted);
            }
        }
        return Unit.INSTANCE;
    }
}
