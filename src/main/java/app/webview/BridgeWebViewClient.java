/*
 * When mode is 0, gives pages in a bridge WebView a JavaScript bridge and keeps their web links
 * inside that view. The same script runs at page start and again at page finish, defining
 * window.uniBridge and window.jsBridge as one object that forwards to window.androidJsBridge, and
 * http or https links are loaded in this WebView. Any other mode leaves every callback to the
 * default WebViewClient.
 */
package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class BridgeWebViewClient extends WebViewClient {

    /**
     * Only 0 changes behaviour; every other value takes the default branch in each callback.
     */
    public final int mode;

    public BridgeWebViewClient(int mode) {
        super();
        this.mode = mode;
    }

    // Mode 0 injects the JS bridge into the page.
    @Override
    public void onPageFinished(WebView webView, String str) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "view");
                super.onPageFinished(webView, str);
                // apiMessage sends objects as JSON.stringify text and anything else through
                // String. It then reads androidJsBridge.apiMessage's reply synchronously and
                // parses it as JSON when it can, otherwise keeping the raw string. It hands the
                // result to the callback if that is a function, and returns it. Example:
                // apiMessage({a:1}) sends '{"a":1}', and a reply of 'ok' fails to parse and comes
                // back as 'ok'. postMessage forwards the same way and returns nothing.
                webView.evaluateJavascript("javascript:(function() {\n    var bridgeImpl = {\n        apiMessage: function(data, callback) {\n            var strParam = typeof data === 'object' ? JSON.stringify(data) : String(data);\n            var resStr = window.androidJsBridge.apiMessage(strParam);\n            var resObj = resStr;\n            try { resObj = JSON.parse(resStr); } catch(e) {}\n            if (typeof callback === 'function') { callback(resObj); }\n            return resObj;\n        },\n        postMessage: function(msg) {\n            var strParam = typeof msg === 'object' ? JSON.stringify(msg) : String(msg);\n            window.androidJsBridge.postMessage(strParam);\n        }\n    };\n    window.uniBridge = bridgeImpl;\n    window.jsBridge = bridgeImpl;\n})();", null);
                return;
            default:
                super.onPageFinished(webView, str);
                return;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "view");
                super.onPageStarted(webView, str, bitmap);
                // The same script as in onPageFinished; running it twice per load only reassigns
                // the two globals.
                webView.evaluateJavascript("javascript:(function() {\n    var bridgeImpl = {\n        apiMessage: function(data, callback) {\n            var strParam = typeof data === 'object' ? JSON.stringify(data) : String(data);\n            var resStr = window.androidJsBridge.apiMessage(strParam);\n            var resObj = resStr;\n            try { resObj = JSON.parse(resStr); } catch(e) {}\n            if (typeof callback === 'function') { callback(resObj); }\n            return resObj;\n        },\n        postMessage: function(msg) {\n            var strParam = typeof msg === 'object' ? JSON.stringify(msg) : String(msg);\n            window.androidJsBridge.postMessage(strParam);\n        }\n    };\n    window.uniBridge = bridgeImpl;\n    window.jsBridge = bridgeImpl;\n})();", null);
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                return;
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(webResourceRequest, "request");
                String uri = webResourceRequest.getUrl().toString();
                Intrinsics.checkNotNullExpressionValue(uri, "toString(...)");
                if (!StringsKt.startsWith(uri, "http://", false)) {
                    if (!StringsKt.startsWith(uri, "https://", false)) {
                        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                    }
                }
                webView.loadUrl(uri);
                // true tells WebView the navigation was handled by the loadUrl above.
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
