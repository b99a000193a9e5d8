/*
 * Two fixed service-start reports share one class and go to a plain Function2 callback. invoke
 * makes a fresh instance through create for the same step and runs its invokeSuspend, which
 * rethrows a failed result and then passes a percentage and a message.
 */
package app.download;

/**
 * Suspend lambda that reports the service start progress to the callback;
 * {@code step} 0 reports starting, any other value reports finished.
 */
public final class ServiceStartLambda extends continuations.LambdaContinuation implements kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> {
    public final int step;
    public final kotlin.jvm.functions.Function2 callback;

    public ServiceStartLambda(kotlin.jvm.functions.Function2 callback, kotlin.coroutines.Continuation continuation, int step) {
        super(continuation);
        this.step = step;
        this.callback = callback;
    }

    @Override
    public final Object invoke(kotlinx.coroutines.CoroutineScope scope, kotlin.coroutines.Continuation<? super kotlin.Unit> completion) {
        int i = this.step;
        // Both branches are the same; only invokeSuspend acts on the step.
        switch (i) {
            case 0: return ((ServiceStartLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            default: return ((ServiceStartLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        int i = this.step;
        switch (i) {
            case 0: return new ServiceStartLambda(this.callback, continuation, 0);
            // Any nonzero step, including a negative one, becomes step 1 in the new instance.
            default: return new ServiceStartLambda(this.callback, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.step;
        kotlin.jvm.functions.Function2 callback = this.callback;
        switch (i) {
            case 0: {
                // A failed result is rethrown here, before the callback is invoked.
                kotlin.ResultKt.throwOnFailure(result);
                // Sends 99 with "service starting".
                callback.invoke(new Integer(99), "服务启动中");
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.ResultKt.throwOnFailure(result);
                // Sends 100 with "service started".
                Object progress = new Integer(100);
                String msg = "服务启动完毕";
                callback.invoke(progress, msg);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
