package com.video.xm;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Robolectric's WebView runs no script: this shadow keeps every script the app evaluates in a page. */
@Implements(WebView.class)
public class PageShadowWebView extends ShadowWebView {
    private static final String REPLY_START = "window.postMessage(";
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** The replies the app posted to its pages so far, in order. */
    public static List<JSONObject> replies() throws Exception {
        List<JSONObject> replies = new ArrayList<>();
        for (String script : scripts) {
            if (script.startsWith(REPLY_START)) {
                replies.add(new JSONObject(script.substring(REPLY_START.length(), script.lastIndexOf(", '*')"))));
            }
        }
        return replies;
    }

    /** The last reply of the given type, or null. */
    public static JSONObject reply(String type) throws Exception {
        JSONObject found = null;
        for (JSONObject reply : replies()) {
            if (type.equals(reply.optString("type"))) found = reply;
        }
        return found;
    }
}
