/*
 * Adapts three unrelated two-argument callbacks through one class, choosing by type and casting
 * target to what that case needs. Type 0 sends a scan result to a WebView as scanResult or
 * scanFail. Type 1 searches a text for the next of a set of delimiter chars. Any other type
 * forwards a banner click's position and URL to the banner view's listener, if one is set.
 */
package web.bridge;

import android.webkit.WebView;

import app.upload.BridgeResponder;

import com.video.xm.updater.widget.SplashBannerView;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class BridgeResultCallback implements Function2 {
    public final int type;
    public final Object target;

    public BridgeResultCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (type) {
            case 0:
                {
                    WebView webView = (WebView) target;
                    boolean success = (Boolean) first;
                    String result = (String) second;
                    // The same string goes to the page under either event name, depending on the
                    // success flag.
                    if (success) {
                        BridgeResponder.respond(webView, "scanResult", result, null, null, null, null, 120);
                    } else {
                        BridgeResponder.respond(webView, "scanFail", result, null, null, null, null, 120);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // finds the next delimiter and returns its index with a length of one
                    char[] delimiters = (char[]) target;
                    CharSequence sequence = (CharSequence) first;
                    int startIndex = (Integer) second;
                    // Case-sensitive search from startIndex. For "a,b" with delimiters {','} and
                    // start 0 it finds index 1, giving (1, 1), and with no delimiter left it gives
                    // null.
                    int index = StringsKt.indexOfAny(sequence, delimiters, startIndex, false);
                    Pair pair;
                    if (index < 0) {
                        pair = null;
                    } else {
                        pair = new Pair(index, 1);
                    }
                    return pair;
                }
            default:
                {
                    SplashBannerView bannerView = (SplashBannerView) target;
                    Integer position = (Integer) first;
                    String url = (String) second;
                    // The listener is read at click time, so a listener set or cleared later takes
                    // effect on the next click.
                    Function2 listener = bannerView.onBannerClick;
                    if (listener != null) {
                        listener.invoke(position, url);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
