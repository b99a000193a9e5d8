package app.functions;

import kotlin.jvm.functions.Function0;

/** The app's name for Kotlin's Function0, taken by the splash banner's finish callback. */
public interface NoArgAction<R> extends Function0<R> {
}
