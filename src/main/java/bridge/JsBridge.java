package bridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppLogger;
import web.bridge.AppBridgeHandler;

/**
 * The object the H5 page reaches as window.androidJsBridge. Both entry points take the page's
 * message as a JSON string and hand it to AppBridgeHandler on the main thread (the page's calls
 * arrive on a WebView thread); replies go back to the page as posted messages.
 */
public final class JsBridge {
    public final WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void postMessage(String json) {
        dispatch(json);
    }

    /** The synchronous form: the page gets "{}" at once, the reply follows as a posted message. */
    @JavascriptInterface
    public String apiMessage(String json) {
        dispatch(json);
        return "{}";
    }

    private void dispatch(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            AppLogger.error(e, "JsBridge: message is not a JSON object: " + json);
            return;
        }
        webView.post(() -> {
            try {
                new AppBridgeHandler().handleBridgeMessage(webView, message);
            } catch (JSONException e) {
                AppLogger.error(e, "JsBridge: bad message " + json);
            }
        });
    }
}
