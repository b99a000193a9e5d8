package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.log.AppLogger;

/** The "install now" button of the missing-Alipay dialog: opens Alipay's page in the device's app store. */
public final class PaymentInstallListener implements DialogInterface.OnClickListener {
    /** Alipay's package, as the app store knows it. */
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public final Activity activity;
    /** The tag its caller gives this listener (3 for the Alipay install); it has no other behaviour. */
    public final int mode;

    public PaymentInstallListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ALIPAY_PACKAGE)));
        } catch (Exception e) {
            // No app store on the device: the dialog just closes.
            AppLogger.error(e, "open app store failed");
        }
    }
}
