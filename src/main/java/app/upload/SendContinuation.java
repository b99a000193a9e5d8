/*
 * Holds the error callback, path, token, offset and result of a suspended S3Uploader.uploadFile
 * call. On resumption it stores the result, sets the top bit of continuationFlags and re-enters
 * uploadFile with null arguments and itself.
 */
package app.upload;

import continuations.MethodContinuation;

import coroutine.Resumable;

import functions.Invokable;

public final class SendContinuation extends MethodContinuation {
    public Invokable onError;
    public String path;
    public String token;
    public long offset;
    public Object result;
    public int continuationFlags;

    public SendContinuation(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.continuationFlags |= Integer.MIN_VALUE;
        boolean cancelled = S3Uploader.cancelled;
        return S3Uploader.uploadFile(null, null, null, null, null, this);
    }
}
