package app.upload

import android.webkit.WebView
import org.json.JSONObject

/**
 * Sends the app's replies to the H5 page: one JSON object (type, then data, code, key, fileName where
 * given, plus the extra fields) posted to the page's window on the UI thread.
 */
object BridgeResponder {

    @JvmStatic
    fun respond(webView: WebView?, type: String, jsonData: Any? = null, code: Int? = null,
                key: String? = null, fileName: String? = null, jsonFields: Map<String, Any?>? = null) {
        if (webView == null) return
        val message = JSONObject()
        message.put("type", type)
        if (jsonData != null) message.put("data", jsonData)
        if (code != null) message.put("code", code)
        if (key != null) message.put("key", key)
        if (fileName != null) message.put("fileName", fileName)
        jsonFields?.forEach { (name, value) -> message.put(name, JSONObject.wrap(value) ?: JSONObject.NULL) }
        val script = "window.postMessage($message, '*')"
        webView.post { webView.evaluateJavascript(script, null) }
    }

    /** The Java form: [mask] marks the arguments left at their defaults, which are the nulls passed. */
    @JvmStatic
    fun respond(webView: WebView?, type: String, jsonData: Any?, code: Int?, key: String?,
                fileName: String?, jsonFields: Map<String, Any?>?, mask: Int) =
        respond(webView, type, jsonData, code, key, fileName, jsonFields)
}
