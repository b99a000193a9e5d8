package app.functions;

/** The app's name for Kotlin's Function0; every no-argument action of the app is one. */
public interface Action0<R> extends NoArgAction<R> {
}
