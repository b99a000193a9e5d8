package result;

import kotlin.ResultKt;

/** Kotlin's Result failure, as the app builds it. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    /** The failed Result value holding {@code throwable} (Kotlin's createFailure). */
    public static Object fromThrowable(Throwable throwable) {
        return ResultKt.createFailure(throwable);
    }
}
