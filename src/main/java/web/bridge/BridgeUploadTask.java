/*
 * Runs one upload as a hand-written coroutine state machine. invoke builds a fresh instance
 * through create, then invokeSuspend starts the API call in state 0; if that call suspends, it is
 * resumed in state 1 with the response. Either way the response is checked once, the data or an
 * error string goes to exactly one callback, and then the local file is deleted.
 */
package web.bridge;

import api.ApiResponse;

import app.net.NetworkHolder;

import com.video.common.net.data.UploadFileData;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a finished voice recording to the backend (appEndRecord). The server's answer goes to
 * onSuccess (its UploadFileData); a refused upload or a failure goes to onError with a message. The
 * local recording is deleted once the upload is over.
 */
public final class BridgeUploadTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final RequestBody type;
    public final MultipartBody.Part file;
    public final File local;
    public final Function1 onSuccess;
    public final Function1 onError;
    /**
     * The resume point: 0 before the upload call and 1 once it has been made; any other value
     * makes invokeSuspend throw.
     */
    public int label;

    public BridgeUploadTask(RequestBody type, MultipartBody.Part file, File local, Function1 onSuccess, Function1 onError,
                            Continuation completion) {
        super(2, completion);
        this.type = type;
        this.file = file;
        this.local = local;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new BridgeUploadTask(type, file, local, onSuccess, onError, completion);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        // A fresh instance per invocation starts with label at 0, so each run begins at the upload
        // call.
        return ((BridgeUploadTask) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        try {
            switch (label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    label = 1;
                    // label is set before the call so that a resume after suspension lands in case
                    // 1, with the response as result.
                    result = NetworkHolder.getApi().uploadFile(type, file, this);
                    if (result == suspended) {
                        return suspended;
                    }
                    break;
                case 1:
                    // A failed Result rethrows here and is caught below, so the failure still
                    // reaches onError.
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            ApiResponse<UploadFileData> response = (ApiResponse<UploadFileData>) result;
            // A success flag with null data still counts as refused and is reported with the
            // response's code and msg.
            if (response.isSuccess() && response.data != null) {
                onSuccess.invoke(response.data);
            } else {
                onError.invoke("code=" + response.code + " msg=" + response.msg);
            }
        } catch (Exception e) {
            // An exception without a message is reported as the string "null" by String.valueOf.
            onError.invoke(String.valueOf(e.getMessage()));
        }
        // The delete runs after either callback but not on the suspended return, so the file stays
        // until the upload has finished.
        local.delete();
        return Unit.INSTANCE;
    }
}
