/*
 * Answers the CAMERA prompt raised by BridgeChromeClient.onShowFileChooser. Either way the
 * prepared intent is launched through FileChooserHelper, with capture choices only if the
 * permission was granted, and the MIME type is read from the shared holder when the answer
 * arrives.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.PermissionUtils;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class FileChooserIntentCallback implements PermissionUtils.SimpleCallback {
    public final Activity activity;
    public final Intent intent;
    public final ObjectRef mimeTypeHolder;

    public FileChooserIntentCallback(Activity activity, Intent intent, ObjectRef mimeTypeHolder) {
        this.activity = activity;
        this.intent = intent;
        this.mimeTypeHolder = mimeTypeHolder;
    }

    @Override
    public final void onDenied() {
        FileChooserHelper.launchFileChooser(this.activity, this.intent, (String) this.mimeTypeHolder.element, false);
    }

    @Override
    public final void onGranted() {
        FileChooserHelper.launchFileChooser(this.activity, this.intent, (String) this.mimeTypeHolder.element, true);
    }
}
