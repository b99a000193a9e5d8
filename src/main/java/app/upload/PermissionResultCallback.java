/*
 * Receives the outcome of a PermissionUtils request started by PermissionHelper and reports one
 * Boolean to the caller's callback. A denial reports FALSE; when some permission was denied for
 * good, it first posts a dialog with the given title and rationale whose positive button opens the
 * app's settings page. A grant reports TRUE only after rechecking the requested array.
 */
package app.upload;

import android.app.Activity;

import app.ui.MainActivityAction;

import com.blankj.utilcode.util.PermissionUtils;
import com.video.xm.MainActivity;

import app.config.AppConfig;

import functions.Invokable;

import java.util.List;

import app.checks.Checks;

public final class PermissionResultCallback implements PermissionUtils.FullCallback {
    public final Invokable resultCallback;
    public final String rationale;
    public final String title;
    /**
     * The full set asked for, rechecked in onGranted so that a partial grant reports nothing from
     * there.
     */
    public final String[] requested;

    public PermissionResultCallback(Invokable resultCallback, String rationale, String title, String[] requested) {
        this.resultCallback = resultCallback;
        this.rationale = rationale;
        this.title = title;
        this.requested = requested;
    }

    @Override
    public final void onDenied(List<String> deniedForever, List<String> denied) {
        Checks.checkNotNullParameter(deniedForever, "deniedForever");
        Checks.checkNotNullParameter(denied, "denied");
        if (!deniedForever.isEmpty()) {
            MainActivityAction mainActivityAction = AppConfig.mainAction;
            // Without a registered main activity the dialog is skipped, but FALSE is still
            // reported.
            if (mainActivityAction != null) {
                Activity activity = mainActivityAction.activity;
                int defaultFlag = MainActivity.DEFAULT_FLAG;
                String dialogTitle = this.title;
                String dialogMessage = this.rationale;
                // Permanently denied: the system asks no more, so the user is offered the app's settings.
                activity.runOnUiThread(() -> new androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setPositiveButton("去设置", (dialog, which) -> PermissionUtils.launchAppDetailsSettings())
                        .setNegativeButton("取消", null)
                        .show());
            }
            // FALSE is reported right away, without waiting for the dialog or the settings screen.
            this.resultCallback.invoke(Boolean.FALSE);
            return;
        }
        this.resultCallback.invoke(Boolean.FALSE);
    }

    @Override
    public final void onGranted(List<String> granted) {
        // Called when anything was granted; reports TRUE only when the whole requested set is,
        // otherwise onDenied follows and reports FALSE.
        Checks.checkNotNullParameter(granted, "granted");
        if (PermissionUtils.isGranted(this.requested)) this.resultCallback.invoke(Boolean.TRUE);
    }
}
