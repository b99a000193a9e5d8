package scheduler;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** The app's name for kotlinx's IO dispatcher (Dispatchers.IO). */
public final class IoDispatcher {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();

    private IoDispatcher() {
    }
}
