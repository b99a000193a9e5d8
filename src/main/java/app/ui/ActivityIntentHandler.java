/*
 * A two-argument callback bound to MainActivity, with the job chosen by mode. Mode 0 opens a
 * browser when the message code is 7. Any other mode writes a progress value and label into the
 * main layout's progress bar and text view. The first argument is cast to Integer and the second
 * to String before the switch, so wrong types fail in either mode.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;

import app.core.NoResult;
import app.functions.Action2;
import app.range.TextMatch;
import app.range.TextOps;

import com.video.xm.MainActivity;

public final class ActivityIntentHandler implements Action2 {

    public final int mode;
    public final MainActivity activity;

    public ActivityIntentHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    /** invoke under the name the progress steps (ProgressLambda) call it by. */
    public final Object c(Object first, Object second) {
        return invoke(first, second);
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int mode = this.mode;
        Object result = NoResult.INSTANCE;
        MainActivity mainActivity = this.activity;
        // Unboxing throws NullPointerException when first is null.
        int intValue = (Integer) first;
        String str = (String) second;
        switch (mode) {
            case 0: {
                int flag = MainActivity.DEFAULT_FLAG;
                // Code 7 opens the given address in a browser, defaulting to http.
                if (intValue == 7 && str != null && !TextOps.isBlank(str)) {
                    String string = TextOps.trim(str).toString();
                    if (!TextMatch.startsWith(string, "http://", true) && !TextMatch.startsWith(string, "https://", true)) {
                        string = "http://".concat(string);
                    }
                    // Android throws ActivityNotFoundException here if no installed app handles
                    // ACTION_VIEW for the URI.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string)));
                }
                break;
            }
            default: {
                int flag = MainActivity.DEFAULT_FLAG;
                // Here intValue is used as the bar's progress value and str as the label, with no
                // check on range or null.
                mainActivity.getBinding().flowingProgressBar.setProgress(intValue);
                mainActivity.getBinding().tvProgressText.setText(str);
                break;
            }
        }
        return result;
    }
}
