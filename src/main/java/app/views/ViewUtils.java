package app.views;

import android.view.View;

import bootstrap.AppBootstrap;

/** View helpers: finding the views of an inflated layout, and showing toasts. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** A view of an inflated layout by id, or null (as view binding's ViewBindings.findChildViewById). */
    public static <T extends View> T findChildView(View root, int id) {
        return root.findViewById(id);
    }

    /** Shows the request's text through the app's toast facility; style 0 is its current look. */
    public static void showToast(ToastRequest request) {
        AppBootstrap.show(request.text);
    }
}
