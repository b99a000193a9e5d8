package app.upload;

import android.webkit.WebView;

import functions.Invokable;

import kotlin.Unit;

/**
 * The album permission's answer for chooseImage. When the camera may be used too, its permission is
 * asked next (CameraPickCallback); otherwise the pick screen opens with the album if it was granted.
 */
public final class ImagePickCallback implements Invokable<Boolean, Unit> {
    public final boolean allowCamera;
    public final String tipsText;
    public final WebView webView;
    public final String cbMode;
    public final String module;
    public final boolean compress;
    public final int quality;
    public final int count;
    public final boolean allowAlbum;

    public ImagePickCallback(boolean allowCamera, String tipsText, WebView webView, String cbMode, String module,
                             boolean compress, int quality, int count, boolean allowAlbum) {
        this.allowCamera = allowCamera;
        this.tipsText = tipsText;
        this.webView = webView;
        this.cbMode = cbMode;
        this.module = module;
        this.compress = compress;
        this.quality = quality;
        this.count = count;
        this.allowAlbum = allowAlbum;
    }

    @Override
    public Unit invoke(Boolean granted) {
        boolean albumGranted = allowAlbum && granted;
        if (allowCamera) {
            PermissionHelper.requestPermissions("camera", "相机", tipsText,
                    new CameraPickCallback(webView, cbMode, module, compress, quality, count, allowCamera, albumGranted));
        } else {
            BridgeResponder.respondImage(webView, cbMode, module, compress, quality, count, false, albumGranted);
        }
        return Unit.INSTANCE;
    }
}
