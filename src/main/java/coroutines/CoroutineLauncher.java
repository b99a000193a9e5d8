package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * kotlinx's launch called with its default arguments (what BuildersKt.launch$default does): bit 1
 * of {@code defaults} means no context was given; the start is always the default one. The
 * coroutine's Job comes back as a BackgroundJob.
 */
public class CoroutineLauncher {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static BackgroundJob launch(CoroutineScope scope, CoroutineContext context, Function2 block, int defaults) {
        CoroutineContext ctx = (defaults & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context;
        return new BackgroundJob(BuildersKt.launch(scope, ctx, CoroutineStart.DEFAULT, block));
    }
}
