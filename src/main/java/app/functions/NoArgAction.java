package app.functions;

/** The app's name for Kotlin's Function0, taken by the splash banner's finish callback. */
public interface NoArgAction<R> extends function.SuspendFunction2<R> {
}
