package functions;

import kotlin.jvm.functions.Function1;

/** The app's name for Kotlin's Function1. */
public interface Invokable<P, R> extends Function1<P, R> {
}
