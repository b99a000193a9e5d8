package app.functions;

import kotlin.jvm.functions.Function1;

/** The app's name for Kotlin's Function1. */
public interface Action1<P, R> extends Function1<P, R> {
}
