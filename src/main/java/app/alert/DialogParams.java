package app.alert;

import android.content.DialogInterface;

/**
 * What a DialogBuilder's dialog shows, set field by field before create() (the builder's
 * parameters, as AlertDialog.Builder keeps them).
 */
public final class DialogParams {
    public CharSequence title;
    public CharSequence message;
    public boolean cancelable = true;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
}
