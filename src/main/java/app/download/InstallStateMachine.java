/*
 * Holds the saved locals and the resume label of a suspended ServerStarter.startServer call, and
 * re-enters that method when the coroutine resumes.
 */
package app.download;

// Continuation state for ServerStarter.startServer.
public final class InstallStateMachine extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public String L$0;
    public kotlin.jvm.functions.Function2 L$1;
    public kotlin.jvm.functions.Function1 L$2;

    public InstallStateMachine(kotlin.coroutines.Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // The resumed value is stored in result first; startServer then runs with null arguments
        // and this object as its continuation.
        return ServerStarter.startServer(null, null, null, this);
    }
}
