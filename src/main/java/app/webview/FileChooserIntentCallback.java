package app.webview;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.PermissionUtils;

import h6.p;

public final class FileChooserIntentCallback implements PermissionUtils.SimpleCallback {
    public final Activity activity;
    public final Intent intent;
    public final p mimeTypeHolder;

    public FileChooserIntentCallback(Activity activity, Intent intent, p mimeTypeHolder) {
        this.activity = activity;
        this.intent = intent;
        this.mimeTypeHolder = mimeTypeHolder;
    }

    @Override
    public final void onDenied() {
        FileChooserHelper.launchFileChooser(this.activity, this.intent, (String) this.mimeTypeHolder.b, false);
    }

    @Override
    public final void onGranted() {
        FileChooserHelper.launchFileChooser(this.activity, this.intent, (String) this.mimeTypeHolder.b, true);
    }
}
