package app.coroutines;

import coroutines.CoroutineLauncher;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** kotlinx's scope builder (CoroutineScopeKt.CoroutineScope) and launch with default arguments. */
public final class CoroutineScopes extends CoroutineLauncher {

    public static CoroutineScope createScope(CoroutineContext context) {
        return CoroutineScopeKt.CoroutineScope(context);
    }
}
