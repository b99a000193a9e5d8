/*
 * Sends the results of two web-bridge actions back to a WebView page, chosen by which constructor
 * set type. Type 0 reports a boolean authorization result as checkAuthorize. Type 1 handles a
 * finished recording file. When tag is "file", the audio is read and sent inline as a base64 data
 * URI, and the file is then deleted. Any other tag uploads the file as multipart form data in a
 * lazily started coroutine, with BridgeUploadCallback reporting success and BridgeRecordCallback
 * type 1 reporting errors.
 */
package web.bridge;

import android.util.Base64;
import android.webkit.WebView;

import app.download.Utils;
import app.log.AppLogger;
import app.upload.BridgeResponder;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import picker.utils.ScreenUtils;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Job;
import functions.Invokable;
import kotlin.coroutines.Continuation;

public final class BridgeFileCallback implements Invokable {
    /**
     * 0 from the two-argument constructor, 1 from the three-argument one.
     */
    public final int type;
    public final WebView webView;
    public final String tag;

    public BridgeFileCallback(WebView webView, String tag) {
        type = 0;
        this.webView = webView;
        this.tag = tag;
    }

    @Override
    public final Object invoke(Object object) {
        int type = this.type;
        Unit unit = Unit.INSTANCE;
        switch (type) {
            case 0:
                {
                    // report the authorization result back to the page
                    Boolean authorized = (Boolean) object;
                    BridgeResponder.respond(this.webView, "checkAuthorize", authorized, null, this.tag, null, null, 104);
                    return unit;
                }
            default:
                {
                    // a recording finished: send it inline as base64 or upload it
                    File file = (File) object;
                    // Only the exact string "file" selects the inline path, and a null tag
                    // uploads.
                    boolean inline = Intrinsics.areEqual(this.tag, "file");
                    WebView webView = this.webView;
                    if (inline) {
                        try {
                            BridgeResponder.respond(webView, "appEndRecord",
                                    "data:audio/mp4;base64," + Base64.encodeToString(FilesKt.readBytes(file), Base64.NO_WRAP), null, null,
                                    file.getName(), null, 88);
                        } catch (Exception e) {
                            AppLogger.log("appEndRecord base64 error: " + e.getMessage());
                            BridgeResponder.respond(webView, "appEndRecord", "", null, null, null, null, 120);
                        } finally {
                            // Runs after success and after failure, so the recording never stays
                            // on disk after an inline send.
                            file.delete();
                        }
                    } else {
                        // Passed into BridgeUploadTask together with the file, to report the
                        // upload's URL or its error to the page.
                        BridgeUploadCallback onSuccess = new BridgeUploadCallback(webView, 0, file);
                        BridgeRecordCallback onError = new BridgeRecordCallback(webView, 1);
                        RequestBody.Companion companion = RequestBody.Companion;
                        MediaType textType = Utils.toMediaType("text/plain");
                        RequestBody voicePart = companion.create("voice", textType);
                        MultipartBody.Part filePart = ScreenUtils.createFormData("file", file.getName(), companion.create(file, Utils.toMediaType("audio/*")));
                        Job job = JobKt.Job(null);
                        // Scope context: a fresh job combined with the main dispatcher.
                        CoroutineContext scopeContext = Utils.plus(job, Dispatchers.getMain());
                        BridgeUploadTask task = new BridgeUploadTask(voicePart, filePart, file, onSuccess, onError, null);
                        // start the upload coroutine, falling back to the default dispatcher when none is set
                        CoroutineContext newContext = scopeContext.plus(EmptyCoroutineContext.INSTANCE);
                        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                        // When the combined context already carries a dispatcher, such as the main
                        // dispatcher added above, it is kept as is. Only a context with no
                        // continuation interceptor gets Dispatchers.Default.
                        CoroutineContext context = newContext != defaultDispatcher && newContext.get(ContinuationInterceptor.Key) == null
                                ? newContext.plus(defaultDispatcher) : newContext;
                        Job coroutine = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(context), EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, task);
                        // The coroutine is built with CoroutineStart.LAZY, so nothing runs until
                        // this start call.
                        coroutine.start();
                    }
                    return unit;
                }
        }
    }

    public BridgeFileCallback(String tag, WebView webView, AppBridgeHandler support) {
        type = 1;
        this.tag = tag;
        this.webView = webView;
    }
}
