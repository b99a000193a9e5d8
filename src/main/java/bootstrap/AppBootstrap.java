package bootstrap;

import android.app.Application;
import android.view.Window;

import androidx.core.view.WindowCompat;

import service.ServiceHolder;

/**
 * The app's toast facility, set up once by the application: {@code locator} shows each toast over
 * the resumed activity, in the look {@code holder} gives it. (It also carries WindowCompat's
 * edge-to-edge switch, as MainActivity calls it.)
 */
public final class AppBootstrap {
    public static Application application;
    public static ServiceLocator locator;
    public static ServiceHolder holder;

    private AppBootstrap() {
    }

    /** Shows a toast with the current look. */
    public static void show(CharSequence text) {
        locator.show(text, holder);
    }

    /** WindowCompat.setDecorFitsSystemWindows. */
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
