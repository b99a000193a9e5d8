package continuations;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * The app's name for kotlin's ContinuationImpl: the state a suspending method keeps across a
 * suspension (its spilled locals, its result and label), resumed through invokeSuspend.
 */
public abstract class MethodContinuation extends ContinuationImpl {

    protected MethodContinuation(Continuation<Object> completion) {
        super(completion);
    }
}
