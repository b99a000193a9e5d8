/*
 * Keeps the attempt, part index, mutex and result of a suspended S3Uploader.fetchCredentials call.
 * On resumption it stores the result, sets the top bit of continuationFlags and calls
 * fetchCredentials again with itself.
 */
package app.upload;

import continuations.MethodContinuation;

import coroutine.Resumable;

import kotlinx.coroutines.sync.Mutex;

public final class ChunkUploadContinuation extends MethodContinuation {
    public int attempt;
    public int partIndex;
    public Mutex stream;
    public Object result;
    public int continuationFlags;

    public ChunkUploadContinuation(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.continuationFlags |= Integer.MIN_VALUE;
        boolean cancelled = S3Uploader.cancelled;
        return S3Uploader.fetchCredentials(0, this);
    }
}
