package app.interceptor;

import java.util.concurrent.locks.LockSupport;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.EventLoop;

/**
 * The coroutine that ApiRequestInterceptor's inlined runBlocking (type 5) starts and then waits on
 * while running its event loop: kotlinx.coroutines' own BlockingCoroutine, which the library keeps
 * package-private. Its completion wakes the waiting thread.
 */
final class BlockingCoroutine extends AbstractCoroutine<Object> {
    private final Thread blockedThread;
    final EventLoop eventLoop;

    BlockingCoroutine(CoroutineContext parentContext, Thread blockedThread, EventLoop eventLoop) {
        super(parentContext, true, true);
        this.blockedThread = blockedThread;
        this.eventLoop = eventLoop;
    }

    @Override
    protected boolean isScopedCoroutine() {
        return true;
    }

    @Override
    protected void afterCompletion(Object state) {
        if (Thread.currentThread() != blockedThread) {
            LockSupport.unpark(blockedThread);
        }
    }
}
