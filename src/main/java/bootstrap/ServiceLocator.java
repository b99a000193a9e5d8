package bootstrap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import service.ServiceHolder;

/**
 * How a toast is shown: on the main thread, over the resumed activity (the application when none
 * is), with the view and position of the given look; long texts stay longer.
 */
public final class ServiceLocator {
    public Application application;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void show(CharSequence text, ServiceHolder look) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> show(text, look));
            return;
        }
        Activity activity = PermissionHelper.getInstance().getResumedActivity();
        Context context = activity != null && !activity.isFinishing() ? activity : application;
        Toast toast = new Toast(context);
        toast.setView(look.createView(context, text));
        toast.setGravity(look.getGravity(), 0, look.getYOffset(context));
        toast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
