/*
 * Cancels an OkHttp Call when invoked with a cause, which is ignored. Kind 0 also removes the call
 * from S3Uploader.calls; other kinds only cancel and swallow any throwable from cancel.
 */
package app.upload;

import core.VoidResult;

import functions.Invokable;

import okhttp3.Call;

public final class JobCancelCallback implements Invokable {
    public final Call job;
    public final int kind;

    public JobCancelCallback(Call job, int kind) {
        this.kind = kind;
        this.job = job;
    }

    @Override
    public final Object invoke(Object cause) {
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) cause;
                Call call = this.job;
                call.cancel();
                S3Uploader.calls.remove(call);
                return VoidResult.INSTANCE;
            default:
                Throwable failure = (Throwable) cause;
                try {
                    this.job.cancel();
                } catch (Throwable ignored) {
                }
                return VoidResult.INSTANCE;
        }
    }
}
