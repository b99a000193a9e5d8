/*
 * Runs one of two one-argument callbacks, chosen by type. Type 0 is the success handler for a
 * recording upload: it sends the uploaded file's url and fileName to the page as an appEndRecord
 * JSON result, tagged with the local file's name. Any other type removes a pending Runnable from a
 * Handler. Any exception, checked or not, is rethrown unchanged.
 */
package web.bridge;

import android.webkit.WebView;

import com.video.common.net.data.UploadFileData;

import app.upload.BridgeResponder;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class BridgeUploadCallback implements Function1 {
    public final int type;
    public final Object target;
    public final Object extra;

    public BridgeUploadCallback(Object target, int type, Object extra) {
        this.type = type;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            switch (type) {
                case 0:
                    {
                        WebView webView = (WebView) target;
                        // For type 0, target is the WebView and extra is the recorded file, as
                        // BridgeFileCallback builds it.
                        File file = (File) extra;
                        UploadFileData uploadFileData = (UploadFileData) object;
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("url", uploadFileData.getUrl());
                        jSONObject.put("fileName", uploadFileData.getFileName());
                        BridgeResponder.respond(webView, "appEndRecord", jSONObject, null, null, file.getName(), null, 88);
                        break;
                    }
                default:
                    {
                        android.os.Handler handlerContext = (android.os.Handler) target;
                        Runnable block = (Runnable) extra;
                        // Only removes callbacks still queued on this handler; a Runnable that
                        // already ran is not affected.
                        handlerContext.removeCallbacks(block);
                        break;
                    }
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // sneakyThrow always throws, so this throw statement is never reached. It only lets
            // the catch block end without a return value.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions such as JSONException unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
