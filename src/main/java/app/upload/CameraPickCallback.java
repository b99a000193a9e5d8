/*
 * Second step of an image pick: ImagePickCallback builds it with the album answer already folded
 * into allowAlbum, and invoke passes every stored option unchanged to
 * BridgeResponder.respondImage.
 */
package app.upload;

import android.webkit.WebView;

import functions.Invokable;

import kotlin.Unit;

/**
 * The camera permission's answer for chooseImage: the pick screen opens with the sources still allowed
 * (with neither, the page gets a failure reply).
 */
public final class CameraPickCallback implements Invokable<Boolean, Unit> {
    public final WebView webView;
    public final String cbMode;
    public final String module;
    public final boolean compress;
    public final int quality;
    public final int count;
    /**
     * This is what the page allowed; the user's camera answer is applied only in invoke.
     */
    public final boolean allowCamera;
    public final boolean allowAlbum;

    public CameraPickCallback(WebView webView, String cbMode, String module, boolean compress, int quality,
                              int count, boolean allowCamera, boolean allowAlbum) {
        this.webView = webView;
        this.cbMode = cbMode;
        this.module = module;
        this.compress = compress;
        this.quality = quality;
        this.count = count;
        this.allowCamera = allowCamera;
        this.allowAlbum = allowAlbum;
    }

    @Override
    public Unit invoke(Boolean granted) {
        // The camera is offered only when the page allowed it and the user granted it; for
        // example, allowCamera true with granted false leaves only the album.
        BridgeResponder.respondImage(webView, cbMode, module, compress, quality, count, allowCamera && granted, allowAlbum);
        return Unit.INSTANCE;
    }
}
