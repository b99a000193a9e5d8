/*
 * Launches the system file chooser for a WebView upload. It holds that flow's static state: the
 * page's pending ValueCallback and, when photo capture is offered, the Uri the camera writes to.
 * Because both are static, only one upload is tracked at a time, and BridgeChromeClient sets and
 * clears the callback as well.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.ValueCallback;

import java.io.File;
import java.util.ArrayList;

import app.log.AppLogger;
import androidx.core.content.FileProvider;

public final class FileChooserHelper {
    public static ValueCallback filePathCallback = null;
    public static Uri cameraUri = null;

    public static final void launchFileChooser(Activity activity, Intent intent, String mimeType, boolean allowCapture) {
        ArrayList captureIntents = new ArrayList();
        // Reset on each launch so a Uri from an earlier capture is not taken for this one.
        cameraUri = null;
        if (allowCapture) {
            if (kotlin.text.StringsKt.contains(mimeType, "image", false) || mimeType.equals("*/*")) {
                Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                try {
                    File file = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
                    // The authority must match a configured FileProvider; if it does not,
                    // getUriForFile throws and only photo capture is skipped.
                    Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".bridge.fileprovider", file);
                    cameraUri = uriForFile;
                    // "output" is the MediaStore.EXTRA_OUTPUT key, so the photo is written to this
                    // file.
                    captureIntent.putExtra("output", uriForFile);
                    captureIntents.add(captureIntent);
                } catch (Exception e) {
                    AppLogger.error(e, "创建拍照临时文件失败");
                }
            }
            if (kotlin.text.StringsKt.contains(mimeType, "video", false) || mimeType.equals("*/*")) {
                captureIntents.add(new Intent("android.media.action.VIDEO_CAPTURE"));
            }
        }
        Intent chooser = new Intent("android.intent.action.CHOOSER");
        chooser.putExtra("android.intent.extra.INTENT", intent);
        chooser.putExtra("android.intent.extra.TITLE", "Choose an action");
        if (!captureIntents.isEmpty()) {
            // Capture intents appear as extra entries beside the apps that handle the GET_CONTENT
            // intent.
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) captureIntents.toArray(new Intent[0]));
        }
        try {
            // 10001 is the request code this chooser's activity result arrives with.
            activity.startActivityForResult(chooser, 10001);
        } catch (Exception e) {
            AppLogger.error(e, "launchFileChooser failed");
            // If the chooser cannot start, the page gets null, so its upload ends as cancelled.
            ValueCallback valueCallback = filePathCallback;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            filePathCallback = null;
        }
    }
}
