package app.upload

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Resumes an upload waiting on an S3 POST: a 2xx answer resumes it, a failure or any other status
 * resumes it with the error. The finished call leaves [S3Uploader.calls].
 */
class ResponseCallback(private val cont: CancellableContinuation<Unit>) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        S3Uploader.calls.remove(call)
        if (cont.isActive) cont.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        S3Uploader.calls.remove(call)
        response.use {
            if (!cont.isActive) return
            if (it.isSuccessful) {
                cont.resume(Unit)
            } else {
                cont.resumeWithException(IOException("HTTP ${it.code}"))
            }
        }
    }
}
