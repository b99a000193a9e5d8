package closeables;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** kotlin's Closeable.use() ending, under the name its callers use. */
public final class Closeables {
    private Closeables() {
    }

    /** Closes the stream; a failure while closing is added to {@code cause} (CloseableKt.closeFinally). */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
