package app.download;

/**
 * Suspend lambda that reports the service start progress to the callback;
 * {@code step} 0 reports starting, any other value reports finished.
 */
public final class ServiceStartLambda extends a6.i implements g6.p {
    public final int step;
    public final g6.p callback;

    public ServiceStartLambda(g6.p callback, y5.c_2 continuation, int step) {
        super(continuation);
        this.step = step;
        this.callback = callback;
    }

    @Override
    public final Object c(Object scope, Object completion) {
        // Both branches are identical. The only difference lies in the step stored by create.
        int i = this.step;
        switch (i) {
            case 0: return ((ServiceStartLambda) create((q6.s_2) scope, (y5.c_2) completion)).invokeSuspend(u5.i.a);
            default: return ((ServiceStartLambda) create((q6.s_2) scope, (y5.c_2) completion)).invokeSuspend(u5.i.a);
        }
    }

    @Override
    public final y5.c_2 create(Object value, y5.c_2 continuation) {
        int i = this.step;
        switch (i) {
            case 0: return new ServiceStartLambda(this.callback, continuation, 0);
            // Any step other than 0 becomes 1, so the default branch below covers it.
            default: return new ServiceStartLambda(this.callback, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Step 0 posts 99 with "service starting". Every other step posts 100 with "service
        // started". ProgressLambda step 1 also posts 99, but with an error text.
        int i = this.step;
        g6.p callback = this.callback;
        switch (i) {
            case 0: {
                s0.d_2.C(result);
                callback.c(new Integer(99), "服务启动中");
                return u5.i.a;
            }
            default: {
                s0.d_2.C(result);
                Object progress = new Integer(100);
                String msg = "服务启动完毕";
                callback.c(progress, msg);
                return u5.i.a;
            }
        }
    }
}
