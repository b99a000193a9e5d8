package app.views;

/** A toast to show with {@link ViewUtils#showToast}: its text and its style (0: the default look). */
public final class ToastRequest {
    public CharSequence text;
    public int style;
}
