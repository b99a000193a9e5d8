package errors;

import kotlin.ResultKt;

/** The app's name for Kotlin's Result helpers, what runCatching and coroutine bodies compile to. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** Wraps a caught failure as a Result value. */
    public static Object report(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /** Wraps a caught failure as a Result value. */
    public static Object capture(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /** Wraps a caught failure as a Result value. */
    public static Object fromThrowable(Throwable error) {
        return ResultKt.createFailure(error);
    }

    /** Rethrows the failure a Result value holds. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
