package app.functions;

/** The app's name for Kotlin's Function2; every two-argument action of the app is one. */
public interface Action2<P1, P2, R> extends SuspendFunction2<P1, P2, R> {
}
