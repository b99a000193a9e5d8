package app.handlers;

import android.content.DialogInterface;

import com.video.xm.MainActivity;

/**
 * A dialog button acting on MainActivity. Mode 1 (the "service unavailable" dialog) closes the
 * activity, since the app cannot work without a service; other modes only close the dialog.
 */
public final class ActivityDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int mode;

    public ActivityDialogListener(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 1) {
            activity.finish();
        }
    }
}
