package app.dispatch;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/** The app's name for kotlinx's main-thread dispatcher (Dispatchers.Main). */
public final class MainDispatcherProvider {
    public static final MainCoroutineDispatcher dispatcher = Dispatchers.getMain();

    private MainDispatcherProvider() {
    }
}
