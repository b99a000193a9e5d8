/*
 * Eleven fixed progress reports share one class. invoke makes a fresh instance through create with
 * the same step and callback, then runs its invokeSuspend. That method rethrows a failed result,
 * then passes one fixed percentage and a status message to callback.c. The percentages do not rise
 * with the step number: steps 4 and 6 both send 3.
 */
package app.download;

/**
 * Suspend lambda that posts one fixed progress value and message to the callback;
 * {@code step} selects which one.
 */
public final class ProgressLambda extends continuations.LambdaContinuation implements kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super kotlin.Unit>, Object> {
    /**
     * Values 0 to 9 select their own case; create turns any other value into 10, which
     * invokeSuspend handles in its default branch.
     */
    public final int step;
    public final app.ui.ActivityIntentHandler callback;

    public ProgressLambda(app.ui.ActivityIntentHandler handler, kotlin.coroutines.Continuation continuation, int step) {
        super(continuation);
        this.step = step;
        this.callback = handler;
    }

    @Override
    public final Object invoke(kotlinx.coroutines.CoroutineScope scope, kotlin.coroutines.Continuation<? super kotlin.Unit> completion) {
        int i = this.step;
        // Every branch does the same thing, so the step does not change what invoke does; only
        // invokeSuspend acts on it.
        switch (i) {
            case 0: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 2: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 3: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 4: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 5: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 6: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 7: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 8: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 9: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
            default: return ((ProgressLambda) create(scope, completion)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        int i = this.step;
        switch (i) {
            // For example, an instance with step 12 creates a copy with step 10, which then
            // reports the default message.
            case 0: return new ProgressLambda(this.callback, continuation, 0);
            case 1: return new ProgressLambda(this.callback, continuation, 1);
            case 2: return new ProgressLambda(this.callback, continuation, 2);
            case 3: return new ProgressLambda(this.callback, continuation, 3);
            case 4: return new ProgressLambda(this.callback, continuation, 4);
            case 5: return new ProgressLambda(this.callback, continuation, 5);
            case 6: return new ProgressLambda(this.callback, continuation, 6);
            case 7: return new ProgressLambda(this.callback, continuation, 7);
            case 8: return new ProgressLambda(this.callback, continuation, 8);
            case 9: return new ProgressLambda(this.callback, continuation, 9);
            default: return new ProgressLambda(this.callback, continuation, 10);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int i = this.step;
        switch (i) {
            case 0: {
                // A failed result is rethrown here, before the callback sees anything.
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 98 with "unpacking finished".
                Object progress = new Integer(98);

                String message = "解压完毕";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 99 with a message that the HTTP server directory is invalid and the
                // resource files should be checked.
                Object progress = new Integer(99);
                String message = "HTTP服务器目录无效，请检查资源文件";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 1 with "checking routes".
                Object progress = new Integer(1);

                String message = "检测线路中";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 2 with "matching the best route for you".
                Object progress = new Integer(2);
                String message = "正在为你匹配最佳线路…";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 4: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 3 with "checking local resources".
                Object progress = new Integer(3);
                handler.c(progress, "检查本地资源中…");
                return kotlin.Unit.INSTANCE;
            }
            case 5: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 30 with "loading resources".
                Object progress = new Integer(30);
                String message = "资源加载中…";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 6: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 3 with a message that the latest version was detected and old version data
                // is being cleared.
                Object progress = new Integer(3);
                String message = "检测到最新版本，开始清理旧版本数据";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 4 with "preparing to download resources".
                Object progress = new Integer(4);
                String message = "准备下载资源…";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 8: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 97 with "download complete".
                Object progress = new Integer(97);
                String message = "下载完成";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 98 with "starting to unpack resources".
                Object progress = new Integer(98);
                String message = "开始解压资源";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.ResultKt.throwOnFailure(result);
                app.ui.ActivityIntentHandler handler = this.callback;
                // Sends 4 with a message that all download addresses are unavailable and the app
                // should be reopened.
                Object progress = new Integer(4);
                String message = "所有下载地址都不可用，请重新打开APP";
                handler.c(progress, message);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
