package scope;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/** The app's name for a kotlinx CoroutineScope: the scopes its background work is launched in. */
public interface AppScope extends CoroutineScope {

    /** The scope of the given context (as kotlinx's CoroutineScope(context)). */
    static AppScope of(CoroutineContext context) {
        return () -> context;
    }
}
