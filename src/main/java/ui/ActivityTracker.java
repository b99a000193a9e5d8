package ui;

import android.util.Log;

import app.log.AppLogger;

/** The logger sink that BaseApplication installs: writes each line to the Android log. */
public final class ActivityTracker implements AppLogger.Listener {
    private static final String TAG = "XmApp";

    @Override
    public void onLog(int level, String message, Throwable error) {
        Log.println(level, TAG, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}
