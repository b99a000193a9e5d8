package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.alert.DialogParams;

/** AlertDialog.Builder whose settings are given as the fields of {@link #params}. */
public final class DialogBuilder extends AlertDialog.Builder {
    public final DialogParams params = new DialogParams();

    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        setTitle(params.title);
        setMessage(params.message);
        setCancelable(params.cancelable);
        if (params.positiveText != null) {
            setPositiveButton(params.positiveText, params.positiveListener);
        }
        return super.create();
    }
}
