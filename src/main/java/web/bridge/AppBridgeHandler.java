/*
 * Receives JSON messages posted by a WebView page and dispatches each one, by its "type" field, to
 * a native action: permission checks, screen navigation, token and key-value storage in shared
 * preferences, image and video picking, audio recording, QR scanning, device-info reporting,
 * proxied HTTP calls and upload cancellation. Results go back to the page through BridgeResponder,
 * through callback objects handed to PermissionHelper, or through a JavaScript function named in
 * the message. Activity-based actions depend on AppConfig.mainAction holding a live activity;
 * without one they do nothing or, for scanning, report failure. Several cases read and write the
 * same AppPrefs preferences, so clearing storage also resets the token, the popup status and the
 * first-open flag.
 */
package web.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import okhttp3.Callback;

import com.blankj.utilcode.util.PermissionUtils;
import com.video.xm.bridge.ui.GameWebViewActivity;
import com.video.xm.bridge.ui.ScanActivity;
import com.video.xm.bridge.ui.SecondaryWebViewActivity;

import app.config.AppConfig;
import app.record.RecordingController;

import download.MediaTypeParser;

import errors.ErrorReporter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.log.AppLogger;

import app.net.NetworkHolder;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.insets.AppPrefs;

import app.device.DeviceInfoProvider;

import app.download.DownloadPaths;

import app.ui.ActivityUrlHandler;
import app.ui.MainActivityAction;

import app.upload.BridgeResponder;
import app.upload.CameraPickCallback;
import app.upload.ImagePickCallback;
import app.upload.PermissionHelper;
import app.upload.S3Uploader;
import app.upload.VideoPickCallback;

import java.util.Collections;
import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import okhttp3.Request;
import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;

/**
 * Handles messages posted from the WebView page and routes them to native features.
 */
public final class AppBridgeHandler {

    /**
     * Dispatches a bridge message by its {@code type}; unknown types are logged.
     */
    public final void handleBridgeMessage(WebView webView, JSONObject data) throws JSONException {
        // Shared empty defaults used when a message carries no source types or when no op-info
        // provider is registered; the set is only read, and a fresh LinkedHashSet replaces it
        // before anything is added.
        Set<String> emptySourceTypes = Collections.emptySet();
        Map emptyOpInfo = Collections.emptyMap();
        // Messages may carry their payload nested under "data".
        if (!data.has("type")) {
            // Unwraps only when the outer object lacks "type" and the nested object has one, e.g.
            // {"data":{"type":"getToken"}} is handled as {"type":"getToken"}; otherwise the outer
            // object is used as is.
            if (data.has("data")) {
                JSONObject inner = data.optJSONObject("data");
                if (inner != null && inner.has("type")) {
                    data = inner;
                }
            }
        }
        // optString yields "" for absent keys, so a message with no type at all reaches the
        // default branch and is logged with an empty type.
        String type = data.optString("type");
        String value = data.optString("value");
        String key = data.optString("key");
        String cbMode = data.optString("cbMode");
        // The view's context is used only to start the external browser and to collect device
        // info; screen launches use the main activity from AppConfig instead.
        Context context = webView.getContext();

        switch (type) {
            case "checkAuthorize": {
                String name = data.optString("name");
                JSONObject config = data.optJSONObject("config");
                String tipsText = null;
                if (config != null) {
                    tipsText = config.optString("tipsText");
                    // An empty tipsText is turned into null, so the permission request sees "no
                    // tips" rather than an empty string.
                    if (tipsText != null && tipsText.length() == 0) {
                        tipsText = null;
                    }
                }
                // The permission outcome reaches the page through BridgeFileCallback, which is
                // tied to this view and the permission key.
                PermissionHelper.requestPermissions(key, name, tipsText, new BridgeFileCallback(webView, key));
                break;
            }
            case "checkPermision": {
                // An unknown key yields an empty permission array, which is reported as not
                // granted instead of being passed to PermissionUtils.
                String[] perms = PermissionHelper.permissionsFor(key);
                boolean granted;
                if (perms.length == 0) {
                    AppLogger.warn("BridgePermissionHelper: unknown permission key=" + key);
                    granted = false;
                } else {
                    granted = PermissionUtils.isGranted(Arrays.copyOf(perms, perms.length));
                }
                // Answers under the same type name with the key echoed back, so the page can tell
                // which permission the boolean refers to.
                BridgeResponder.respond(webView, "checkPermision", granted, null, key, null, null, 104);
                break;
            }
            case "navigateWebview": {
                String url = data.optString("url");
                if (!StringsKt.isBlank(url)) {
                    // The URL is not put on the intent; it is saved under "htmlContent" in
                    // preferences, and a blank URL leaves any earlier saved value in place.
                    AppPrefs.put("htmlContent", url);
                }
                MainActivityAction mainAction = AppConfig.mainAction;
                Activity activity = mainAction != null ? mainAction.activity : null;
                if (activity != null) {
                    Intent intent = new Intent(activity, SecondaryWebViewActivity.class);
                    intent.putExtra("title", data.optString("title"));
                    // showNav defaults to the string "0" when the message omits it.
                    intent.putExtra("showNav", data.optString("showNav", "0"));
                    activity.startActivity(intent);
                }
                break;
            }
            case "navigate": {
                String url = data.optString("url");
                if (!StringsKt.isBlank(url)) {
                    // Opening is delegated to the registered URL handler; with a blank URL or no
                    // handler the message is silently dropped.
                    ActivityUrlHandler urlHandler = AppConfig.urlHandler;
                    if (urlHandler != null) {
                        urlHandler.invoke(url);
                    }
                }
                break;
            }
            case "navigateGameWebview": {
                String url = data.optString("url");
                MainActivityAction mainAction = AppConfig.mainAction;
                Activity activity = mainAction != null ? mainAction.activity : null;
                // Both a live activity and a non-blank URL are needed; otherwise nothing is
                // launched and the page gets no reply.
                if (activity != null) {
                    if (!StringsKt.isBlank(url)) {
                        Intent intent = new Intent(activity, GameWebViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", data.optString("title"));
                        intent.putExtra("platform_id", data.optString("platform_id"));
                        intent.putExtra("show_type", data.optString("show_type"));
                        activity.startActivity(intent);
                    }
                }
                break;
            }
            case "getToken": {
                // A missing token is answered as an empty string, never null.
                String token = AppPrefs.prefs().getString("local_token", "");
                BridgeResponder.respond(webView, "getToken", token != null ? token : "", null, null, null, null, 120);
                break;
            }
            case "setToken":
                // value comes from optString, so a message without "value" stores an empty token
                // rather than removing it.
                AppPrefs.put("local_token", value);
                break;
            case "removeToken":
                AppPrefs.remove("local_token");
                break;
            case "getDeviceInfo": {
                Map map = AppConfig.deviceInfo(context);
                BridgeResponder.respond(webView, "getDeviceInfo", new JSONObject(map), null, null, null, null, 120);
                break;
            }
            case "getPopupStatus": {
                SharedPreferences prefs = AppPrefs.prefs();
                // The stored status is a string; "3" is answered as the number 3, while a
                // non-numeric value such as "abc" is answered unchanged as a string.
                String status = prefs.getString("popupStatus", "0");
                if (status == null) status = "0";
                Integer intStatus = StringsKt.toIntOrNull(status);
                BridgeResponder.respond(webView, "getPopupStatus", intStatus != null ? intStatus : status, null, null, null, null, 120);
                break;
            }
            case "setPopupStatus":
                AppPrefs.put("popupStatus", value);
                BridgeResponder.respond(webView, "setPopupStatus", value, null, null, null, null, 120);
                break;
            case "clearPopupCache":
                AppPrefs.remove("popupStatus");
                BridgeResponder.respond(webView, "clearPopupCache", null, null, null, null, null, 124);
                break;
            case "openInBrowser": {
                String url = data.optString("url");
                if (!StringsKt.isBlank(url)) {
                    String normalized = StringsKt.trim((CharSequence) url).toString();
                    boolean isHttp = StringsKt.startsWith(normalized, "http://", true)
                            || StringsKt.startsWith(normalized, "https://", true);
                    if (!isHttp) {
                        normalized = "http://" + normalized;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalized));
                    context.startActivity(intent);
                }
                break;
            }
            case "scan": {
                // Without a main activity the page is told "scanFail" at once, since the scan
                // screen cannot be started.
                MainActivityAction mainAction = AppConfig.mainAction;
                Activity activity = mainAction != null ? mainAction.activity : null;
                if (activity == null) {
                    BridgeResponder.respond(webView, "scanFail", "no activity", null, null, null, null, 120);
                    break;
                }
                // The callback is stored in a static field before the scan screen starts, so the
                // scan result can be routed back to this view; a later scan replaces it.
                DownloadPaths.scanCallback = new BridgeResultCallback(webView, 0);
                Intent intent = new Intent(activity, ScanActivity.class);
                activity.startActivity(intent);
                break;
            }
            case "chooseImage": {
                // A missing config is treated as an empty one, so every option below falls back to
                // its default.
                JSONObject config = data.optJSONObject("config");
                if (config == null) config = new JSONObject();
                String cb = config.optString("cbMode", "");
                // The defaults apply only when the keys are absent; an empty key or name is passed
                // on unchanged, unlike chooseVideo.
                String permKey = data.optString("key", "photoLibrary");
                String permName = data.optString("name", "相册");
                String tipsText = config.optString("tipsText");
                if (tipsText.length() == 0) tipsText = null;
                // A count of zero or below is raised to 1.
                int count = config.optInt("count", 1);
                if (count < 1) count = 1;
                // Source types are lower-cased and filtered to "camera" and "album", e.g.
                // ["Camera","video"] gives {"camera"}; an absent, empty or wholly unrecognised
                // list leaves the set empty.
                JSONArray srcArr = config.optJSONArray("sourceType");
                Set<String> sourceTypes = emptySourceTypes;
                if (srcArr != null && srcArr.length() != 0) {
                    sourceTypes = new LinkedHashSet<>();
                    int arrayLength = srcArr.length();
                    for (int i = 0; i < arrayLength; i++) {
                        String item = srcArr.optString(i);
                        String item2 = item.toLowerCase(Locale.ROOT);
                        if (item2.equals("camera") || item2.equals("album")) {
                            sourceTypes.add(item2);
                        }
                    }
                }
                // An empty set means no restriction, so both album and camera are allowed;
                // otherwise only the listed sources are.
                boolean allowAlbum = sourceTypes.isEmpty() || sourceTypes.contains("album");
                boolean allowCamera = sourceTypes.isEmpty() || sourceTypes.contains("camera");
                // sizeType may be an array, which must contain the exact element "compressed", or
                // a string, which only has to contain "compressed" case-sensitively, e.g.
                // "original,compressed" turns compression on.
                Object sizeType = config.opt("sizeType");
                boolean compress = false;
                if (sizeType instanceof JSONArray) {
                    JSONArray sizeArr = (JSONArray) sizeType;
                    int arrayLength = sizeArr.length();
                    boolean z = false;
                    for (int i = 0; i < arrayLength; i++) {
                        if (sizeArr.optString(i).equals("compressed")) {
                            z = true;
                            break;
                        }
                    }
                    compress = z;
                } else if (sizeType instanceof String) {
                    compress = StringsKt.contains((CharSequence) sizeType, "compressed", false);
                }
                // Compression is on when requested via sizeType or when a quality is given.
                boolean hasQuality = compress;
                // Without a compressed sizeType, compression still turns on when "quality" is
                // present, non-null and not blank, e.g. "quality": 0 counts but "quality": "" does
                // not.
                if (!compress) {
                    boolean has = config.has("quality");
                    if (has) {
                        Object obj = config.opt("quality");
                        if (obj != null) {
                            boolean z = !obj.equals(JSONObject.NULL);
                            has = z;
                            if (z) {
                                String qualityStr = obj.toString();
                                boolean isNotBlank = !StringsKt.isBlank(qualityStr);
                                has = isNotBlank;
                            }
                        } else {
                            has = false;
                        }
                    }
                    hasQuality = has;
                }
                // Numbers are truncated to int and numeric strings parsed; an absent, null or
                // unparsable quality falls back to 80.
                Object qualityObj = config.opt("quality");
                int qualityValue = 80;
                if (qualityObj != null && !qualityObj.equals(JSONObject.NULL)) {
                    if (qualityObj instanceof Number) {
                        qualityValue = ((Number) qualityObj).intValue();
                    } else if (qualityObj instanceof String) {
                        Integer numVal = StringsKt.toIntOrNull((String) qualityObj);
                        qualityValue = numVal != null ? numVal.intValue() : 80;
                    }
                }
                // The quality goes through DownloadPaths.clamp with bounds 1 and 100 before being
                // handed to the pickers.
                int quality = DownloadPaths.clamp(qualityValue, 1, 100);
                String moduleTip = config.optString("module", "");
                // The album permission is asked first when the album is allowed, and the callback
                // is told whether the camera is also allowed; the camera permission is requested
                // directly only for a camera-only request.
                if (allowAlbum) {
                    String requestKey = permKey;
                    String requestName = permName;
                    PermissionHelper.requestPermissions(requestKey, requestName, tipsText, new ImagePickCallback(allowCamera, tipsText, webView, cb, moduleTip, hasQuality, quality, count, allowAlbum));
                } else if (allowCamera) {
                    // The camera path always uses the fixed "camera" permission key, whatever key
                    // the message sent.
                    PermissionHelper.requestPermissions("camera", "相机", tipsText, new CameraPickCallback(webView, cb, moduleTip, hasQuality, quality, count, allowCamera, allowAlbum));
                } else {
                    BridgeResponder.respondImage(webView, cb, moduleTip, hasQuality, quality, count, allowCamera, allowAlbum);
                }
                break;
            }
            case "chooseVideo": {
                JSONObject config = data.optJSONObject("config");
                if (config == null) config = new JSONObject();
                // Video results default to the "anchorMaterial" callback mode when config gives
                // none.
                String cb = config.optString("cbMode", "anchorMaterial");
                String permKey = data.optString("key", "photoLibrary");
                // Unlike chooseImage, an empty key or name is replaced by the default here as
                // well.
                if (permKey.length() == 0) permKey = "photoLibrary";
                String permName = data.optString("name", "相册");
                if (permName.length() == 0) permName = "相册";
                String tipsText = config.optString("tipsText");
                if (tipsText.length() == 0) tipsText = null;
                JSONArray srcArr = config.optJSONArray("sourceType");
                Set<String> sourceTypes = emptySourceTypes;
                if (srcArr != null && srcArr.length() != 0) {
                    sourceTypes = new LinkedHashSet<>();
                    int arrayLength = srcArr.length();
                    for (int i = 0; i < arrayLength; i++) {
                        String item = srcArr.optString(i);
                        String item2 = item.toLowerCase(Locale.ROOT);
                        if (item2.equals("camera") || item2.equals("album")) {
                            sourceTypes.add(item2);
                        }
                    }
                }
                boolean allowAlbum = sourceTypes.isEmpty() || sourceTypes.contains("album");
                // Unlike images, the camera is enabled only when explicitly listed, so an empty
                // source list means album only.
                boolean allowCamera = sourceTypes.contains("camera");
                // The whole config object is handed to the video callbacks, so any further video
                // options are read there.
                if (allowAlbum) {
                    PermissionHelper.requestPermissions(permKey, permName, tipsText, new VideoPickCallback(allowCamera, tipsText, webView, cb, config, allowAlbum));
                } else if (allowCamera) {
                    PermissionHelper.requestPermissions("camera", "相机", tipsText, new VideoPickCallback(tipsText, webView, cb, config, allowCamera, allowAlbum));
                } else {
                    BridgeResponder.respondVideo(webView, cb, config, allowCamera, allowAlbum);
                }
                break;
            }
            case "appStartRecord":
                // Recording starts only through the callback after the "record" permission
                // request, so the page learns the outcome there.
                PermissionHelper.requestPermissions("record", "麦克风", null, new BridgeRecordCallback(webView, 0));
                break;
            case "appStopRecord":
                // Stops without discarding the file, which appEndRecord can still pick up;
                // appCancelRecord passes true instead.
                RecordingController.stopRecording(false);
                break;
            case "appEndRecord": {
                // The callback is built before recording is stopped; it receives the finished file
                // and reports back under the message's cbMode.
                BridgeFileCallback cb = new BridgeFileCallback(cbMode, webView, this);
                RecordingController.stopRecording(false);
                File recordFile = RecordingController.recordFile;
                // A file that is null, missing or zero bytes long counts as no recording; the page
                // then gets an empty string under "appEndRecord".
                File nonEmpty = (recordFile == null || !recordFile.exists() || recordFile.length() == 0) ? null : recordFile;
                if (nonEmpty == null) {
                    AppLogger.error("appEndRecord error: " + "empty record file");
                    BridgeResponder.respond(webView, "appEndRecord", "", null, null, null, null, 120);
                    break;
                } else {
                    // The shared field is cleared before the file is handed on, so a second
                    // appEndRecord finds no file instead of reusing this one.
                    RecordingController.recordFile = null;
                    cb.invoke(nonEmpty);
                }
                break;
            }
            case "appCancelRecord":
                RecordingController.stopRecording(true);
                break;
            case "checkFirst": {
                SharedPreferences prefs = AppPrefs.prefs();
                // The flag defaults to 1, so the first call ever sends the device info and then
                // writes 0; every later call sends no reply at all, until the preferences are
                // cleared.
                int firstOpen = prefs.getInt("first_open", 1);
                if (firstOpen == 1) {
                    Map basic = AppConfig.deviceInfo(context);
                    Map merged = MapsKt.toMutableMap(basic);
                    DeviceInfoProvider provider = AppConfig.opInfoProvider;
                    Map extra = provider != null ? (Map) provider.provide() : emptyOpInfo;
                    // Provider values are added after the basic device info, so on a shared key
                    // the provider's value wins.
                    merged.putAll(extra);
                    BridgeResponder.respond(webView, "checkFirst", new JSONObject(merged), null, null, null, null, 120);
                    AppPrefs.putInt("first_open", 0);
                }
                break;
            }
            case "getAppStorageInfo": {
                SharedPreferences prefs = AppPrefs.prefs();
                Map<String, ?> all = prefs.getAll();
                JSONObject info = new JSONObject();
                // Lists the names of every entry in these preferences, including the token, popup
                // status and first-open flag stored by other cases.
                info.put("keys", new JSONArray(CollectionsKt.toList(all.keySet())));
                info.put("currentSize", all.size());
                // currentSize is the number of entries, not bytes, and -1 is sent as the limit.
                info.put("limitSize", -1);
                BridgeResponder.respond(webView, "getAppStorageInfo", info, 1, null, null, null, 112);
                break;
            }
            case "getAppStorage": {
                SharedPreferences prefs = AppPrefs.prefs();
                // An absent key is answered as an empty string.
                String storageVal = prefs.getString(key, "");
                BridgeResponder.respond(webView, "getAppStorage", storageVal != null ? storageVal : "", 1, key, null, null, 96);
                break;
            }
            case "setAppStorage": {
                // key and value come from optString, so missing fields are stored under or as the
                // empty string.
                AppPrefs.put(key, value);
                BridgeResponder.respond(webView, "setAppStorage", 1, 1, key, null, null, 96);
                break;
            }
            case "removeAppStorage": {
                AppPrefs.remove(key);
                BridgeResponder.respond(webView, "removeAppStorage", 1, 1, key, null, null, 96);
                break;
            }
            case "clearAppStorage":
                SharedPreferences prefs = AppPrefs.prefs();
                // Clearing wipes every entry in these preferences, including "local_token" and
                // "first_open", so getToken then returns "" and checkFirst answers again on its
                // next call.
                prefs.edit().clear().apply();
                BridgeResponder.respond(webView, "clearAppStorage", 1, 1, null, null, null, 112);
                break;
            case "getOpInfo": {
                // Same merge as checkFirst, but answered on every call and without touching the
                // first-open flag.
                Map basic = AppConfig.deviceInfo(context);
                Map merged = MapsKt.toMutableMap(basic);
                DeviceInfoProvider provider = AppConfig.opInfoProvider;
                Map extra = provider != null ? (Map) provider.provide() : emptyOpInfo;
                merged.putAll(extra);
                BridgeResponder.respond(webView, "getOpInfo", new JSONObject(merged), null, null, null, null, 120);
                break;
            }
            case "opRegister": {
                DeviceInfoProvider provider = AppConfig.registerProvider;
                // The provider's result is discarded and the page gets no reply; with no provider
                // registered nothing happens.
                if (provider != null) provider.provide();
                break;
            }
            case "localApiRequest": {
                String url = data.optString("url");
                // The method defaults to GET and is upper-cased, so "post" is sent as POST.
                String method = data.optString("method", "GET");
                String methodUpper = method.toUpperCase(Locale.ROOT);
                String callback = data.optString("callback");
                // Both a URL and a JavaScript callback name are required; if either is blank the
                // request is dropped with a warning and the page is not called back.
                if (StringsKt.isBlank(url)) {
                    AppLogger.warn("BridgeLocalApi: missing url/callback");
                    break;
                } else {
                    if (StringsKt.isBlank(callback)) {
                        AppLogger.warn("BridgeLocalApi: missing url/callback");
                        break;
                    } else {
                        JSONObject headers = data.optJSONObject("headers");
                        Object bodyData = data.opt("data");
                        Request.Builder builder = new Request.Builder();
                        // Every proxied request carries X-From-H5: true, added before the page's
                        // own headers, which are all sent as strings.
                        builder.addHeader("X-From-H5", "true");
                        if (headers != null) {
                            Iterator<String> keys = headers.keys();
                            if (keys != null) {
                                while (keys.hasNext()) {
                                    String headerName = keys.next();
                                    String headerValue = headers.optString(headerName);
                                    builder.addHeader(headerName, headerValue);
                                }
                            }
                        }
                        // Only GET and HEAD send the data as query parameters; every other method
                        // sends it as a JSON body.
                        boolean isGetHead = methodUpper.equals("GET") || methodUpper.equals("HEAD");
                        if (!isGetHead) {
                            builder.url(url);
                            String json;
                            // A JSON object or any other non-null value is sent as its string
                            // form, e.g. a JSONArray as "[...]"; a missing or null value sends
                            // "{}".
                            if (bodyData != null && !bodyData.equals(JSONObject.NULL)) {
                                if (bodyData instanceof JSONObject) {
                                    String jsonStr = ((JSONObject) bodyData).toString();
                                    json = jsonStr;
                                } else {
                                    json = bodyData.toString();
                                }
                            } else {
                                json = "{}";
                            }
                            // The body is always labelled as UTF-8 JSON, whatever the data holds.
                            MediaType mediaType = MediaTypeParser.parse("application/json; charset=utf-8");
                            RequestBody requestBody = RequestBody.create(json, mediaType);
                            builder.method(methodUpper, requestBody);
                        } else {
                            // For GET/HEAD the JSON data is sent as query parameters.
                            HttpUrl httpUrlParsed = null;
                            // An unparsable URL is not an error here; it only means no query
                            // parameters can be added below.
                            try {
                                httpUrlParsed = HttpUrl.get(url);
                            } catch (IllegalArgumentException ignored) {
                            }
                            HttpUrl.Builder urlBuilder = httpUrlParsed != null ? httpUrlParsed.newBuilder() : null;
                            if (bodyData instanceof JSONObject) {
                                JSONObject obj = (JSONObject) bodyData;
                                if (obj.length() > 0) {
                                    Iterator<String> keys = obj.keys();
                                    while (keys.hasNext()) {
                                        String paramName = keys.next();
                                        if (urlBuilder != null) {
                                            String paramValue = obj.optString(paramName);
                                            urlBuilder.addQueryParameter(paramName, paramValue);
                                        }
                                    }
                                }
                            }
                            // When the URL did not parse, the raw string is handed to the request
                            // builder as given.
                            String reqUrl = urlBuilder != null ? urlBuilder.build().toString() : url;
                            builder.url(reqUrl);
                            builder.method(methodUpper, null);
                        }
                        Request request = builder.build();
                        // The call is asynchronous, so this case returns at once and the page
                        // learns the result only through its named function.
                        OkHttpClient client = NetworkHolder.getHttpClient();
                        // The page gets the body, or the failure message, as one quoted string argument of its callback.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, java.io.IOException e) {
                                AppLogger.warn("BridgeLocalApi: " + url + " failed: " + e.getMessage());
                                // The exception message is quoted as a JavaScript string; a null
                                // message becomes the text "null".
                                String script = callback + "(" + JSONObject.quote(String.valueOf(e.getMessage())) + ")";
                                // OkHttp runs callbacks on its own threads, while
                                // evaluateJavascript must run on the view's thread, hence the
                                // post.
                                webView.post(() -> webView.evaluateJavascript(script, null));
                            }

                            @Override
                            public void onResponse(Call call, okhttp3.Response response) throws java.io.IOException {
                                String body;
                                // The body is read once and closed by the try block; a missing
                                // body is sent as an empty string.
                                try (okhttp3.ResponseBody responseBody = response.body()) {
                                    body = responseBody != null ? responseBody.string() : "";
                                }
                                // The body is sent whatever the HTTP status, e.g. a JSON reply
                                // {"a":1} becomes cb("{\"a\":1}"), so the page must parse it and
                                // check for errors itself.
                                String script = callback + "(" + JSONObject.quote(body) + ")";
                                webView.post(() -> webView.evaluateJavascript(script, null));
                            }
                        });
                        break;
                    }
                }
            }
            // Recognised and ignored, so this notice does not reach the unknown-type warning.
            case "uni.loaded":
                break;
            case "cancelAnchorMaterial": {
                // The flag is set before the in-flight calls are cancelled, so uploader code that
                // checks it can stop even work not yet in the list.
                S3Uploader.cancelled = true;
                for (Call call : S3Uploader.calls) {
                    // A failure while cancelling one call is reported and the loop goes on to the
                    // next call.
                    try {
                        call.cancel();
                    } catch (Throwable t) {
                        ErrorReporter.report(t);
                    }
                }
                // The list is emptied after cancelling, so a later cancel message does not cancel
                // the same calls again.
                S3Uploader.calls.clear();
                break;
            }
            default: {
                // Unknown types get no reply; only a warning naming the type is logged.
                StringBuilder sb = new StringBuilder();
                String fmt = "AppBridgeHandler: 未知消息类型 type=";
                sb.append(fmt);
                sb.append(type);
                AppLogger.warn(sb.toString());
                break;
            }
        }
    }
}
