package util;

/** A short message for the user, shown by MediaPathUtils.showToast. */
public final class ToastMessage {
    public String message;
}
