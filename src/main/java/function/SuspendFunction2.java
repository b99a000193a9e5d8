package function;

import kotlin.jvm.functions.Function0;

/** The app's name for Kotlin's Function0, taken by MainActivity's end actions. */
public interface SuspendFunction2<R> extends Function0<R> {
}
