package continuations;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * The app's name for kotlin's SuspendLambda, as its launched blocks extend it: a suspend lambda of
 * two arguments (the scope and the continuation).
 */
public abstract class LambdaContinuation extends SuspendLambda {

    protected LambdaContinuation(Continuation<Object> completion) {
        super(2, completion);
    }
}
