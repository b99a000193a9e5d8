/*
 * Fans each log line out to sinks: every static method funnels into emit, which passes the level,
 * message and optional throwable to each Listener in the shared instance's list. With no listener
 * added, lines go nowhere.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

/** The app's logger: hands every line, with its level, to the sinks in {@link #listeners}. */
public final class AppLogger {
    /**
     * Same numbers as android.util.Log's priorities, so a sink can pass them straight on.
     */
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /** A sink that receives every logged line. */
    public interface Listener {
        void onLog(int level, String message, Throwable error);
    }

    public static final AppLogger instance = new AppLogger();

    public final List<Listener> listeners = new ArrayList<>();

    private static void emit(int level, String message, Throwable error) {
        // Iterating a copy lets a listener add or remove listeners mid-dispatch without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(instance.listeners)) {
            listener.onLog(level, message, error);
        }
    }

    public static void log(String message) {
        emit(INFO, message, null);
    }

    public static void debug(String message) {
        emit(DEBUG, message, null);
    }

    public static void info(String message) {
        emit(INFO, message, null);
    }

    public static void info(Throwable error, String message) {
        emit(INFO, message, error);
    }

    public static void warn(String message) {
        emit(WARN, message, null);
    }

    public static void error(String message) {
        emit(ERROR, message, null);
    }

    public static void error(Throwable error, String message) {
        emit(ERROR, message, error);
    }
}
