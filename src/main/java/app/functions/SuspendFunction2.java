package app.functions;

import kotlin.jvm.functions.Function2;

/** The app's name for Kotlin's Function2. */
public interface SuspendFunction2<P1, P2, R> extends Function2<P1, P2, R> {
}
