package app.upload

import android.util.Base64
import api.GameApi
import app.config.AppConfig
import com.video.common.net.data.AwsStsData
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.net.NetworkHolder
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * 通过 AWS S3 POST policy 直传文件。
 */
object S3Uploader {

    /**
     * Written and read from different threads: checkNotCancelled and isCancellation both read this
     * flag, and being volatile means each read sees the latest write.
     */
    @Volatile
    @JvmField
    var cancelled = false
    /**
     * Holds every enqueued upload call so cancelAll can cancel them; iterating a copy-on-write
     * list walks a snapshot even while new calls are being added.
     */
    @JvmField
    val calls: CopyOnWriteArrayList<Call> = CopyOnWriteArrayList()
    /**
     * Serialises fetchCredentials, so concurrent callers for the same scope wait for one network
     * fetch, and the plain LinkedHashMap below is only touched under this lock.
     */
    val mutex = Mutex()

    // 按 scope 缓存的上传凭证
    val credentialsCache: MutableMap<Int, AwsStsData> = LinkedHashMap()
    /**
     * One client is created on first use and shared by all uploads.
     */
    val httpClient: OkHttpClient by lazy { OkHttpClient() }

    /**
     * 获取并缓存 AWS STS 上传凭证。
     */
    @JvmStatic
    suspend fun fetchCredentials(scope: Int): AwsStsData = mutex.withLock {
        // Cache lookup is keyed by scope; a miss goes straight to the network fetch.
        val cached = credentialsCache[scope]
        if (cached != null) {
            val nowSec = System.currentTimeMillis() / 1000
            val expire = cached.expiration
            // 距离过期不足 60 秒时重新获取
            if (expire > 0 && expire - 60 > nowSec) {
                return@withLock cached
            }
        }
        val api = NetworkHolder.api
        val resp = api.getUploadSts(scope)
        val data = resp.data
        // A failed response, missing data or a blank bucket all throw, using the server message
        // when it is non-empty, so nothing invalid reaches the cache.
        if (!resp.isSuccess || data == null || data.bucket.isBlank()) {
            val msg = resp.msg
            throw IllegalStateException(msg.ifEmpty { "获取上传凭证失败" })
        }
        // The cache is only overwritten after a valid response, so a failed fetch keeps the
        // previous entry.
        credentialsCache[scope] = data
        data
    }

    /**
     * 实际上传到 S3（POST policy），带进度回调。
     */
    @JvmStatic
    suspend fun uploadFile(
        file: File,
        meta: AwsStsData,
        requestPath: String,
        onProgress: ((TransferProgress) -> Unit)?,
        extension: String
    ): UploadResult {
        checkNotCancelled()

        var ext = extension.removePrefix(".")
        // An empty extension (or just ".") falls back to js before lowercasing.
        if (ext.isEmpty()) ext = "js"
        ext = ext.lowercase()

        var dir = requestPath.ifEmpty { meta.prefix }
        val datePart = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        if (dir.isEmpty()) {
            dir = ""
        } else if (!dir.endsWith("/")) {
            dir = "$dir/"
        }
        // Key is directory, local-time date folder, millisecond timestamp plus an unpadded random
        // 0..99999, and extension; e.g. prefix "img" with "PNG" gives
        // "img/<yyyyMMdd>/<millis><random>.png".
        val key = dir + datePart + "/" + System.currentTimeMillis() + (Math.random() * 100000).toInt() + "." + ext.removePrefix(".")

        // A configured endpoint (AppConfig.s3Endpoint) takes the place of the bucket's AWS address.
        val endpoint = "https://${meta.bucket}.s3.${meta.region}.amazonaws.com/"
            .let { AppConfig.s3Endpoint.ifEmpty { it } }

        // Signing dates must be UTC, unlike the local-time date folder in the key.
        val utc = TimeZone.getTimeZone("UTC")
        val now = Date()
        val credentialDate = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = utc }.format(now)
        val safeAmazonDate = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply { timeZone = utc }.format(now)
        val credential = meta.accessKeyId + "/" + credentialDate + "/" + meta.region + "/s3/aws4_request"
        // Without a positive credential expiration, the policy expires one hour from now.
        val expiration = if (meta.expiration > 0) meta.expiration else System.currentTimeMillis() / 1000 + 3600
        val expirationDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = utc }.format(Date(expiration * 1000))

        // Each condition must match a form field sent below with the same value, or S3 rejects the
        // POST.
        val policyJson = JSONObject().apply {
            put("expiration", expirationDate)
            put(
                "conditions",
                JSONArray().apply {
                    put(JSONObject().put("bucket", meta.bucket))
                    put(JSONObject().put("key", key))
                    put(JSONObject().put("x-amz-algorithm", "AWS4-HMAC-SHA256"))
                    put(JSONObject().put("x-amz-credential", credential))
                    put(JSONObject().put("x-amz-date", safeAmazonDate))
                    put(JSONObject().put("x-amz-security-token", meta.sessionToken))
                    put(JSONObject().put("success_action_status", "200"))
                }
            )
        }
        val policyBase64 = Base64.encodeToString(
            policyJson.toString().toByteArray(Charsets.UTF_8),
            Base64.NO_WRAP
        )

        // AWS Signature V4 签名密钥推导
        val dateStamp = credentialDate
        // Signature V4 key derivation chains HMACs over date, region, service and "aws4_request",
        // starting from "AWS4" plus the secret key.
        val kDate = hmacSha256(("AWS4" + meta.secretAccessKey).toByteArray(Charsets.UTF_8), dateStamp)
        val kRegion = hmacSha256(kDate, meta.region)
        val kService = hmacSha256(kRegion, "s3")
        val kSigning = hmacSha256(kService, "aws4_request")
        // For POST policy uploads the string signed is the base64 policy itself.
        val signature = hmacSha256(kSigning, policyBase64)
        // Each byte becomes two lowercase hex digits, giving a 64-character signature from the
        // 32-byte HMAC.
        val signatureHex = signature.joinToString("") { "%02x".format(it) }

        val fields = mapOf(
            "key" to key,
            "Policy" to policyBase64,
            "X-Amz-Algorithm" to "AWS4-HMAC-SHA256",
            "X-Amz-Credential" to credential,
            "X-Amz-Date" to safeAmazonDate,
            "X-Amz-Signature" to signatureHex,
            "x-amz-security-token" to meta.sessionToken,
            "success_action_status" to "200"
        )

        val totalSize = file.length()
        // Reports 0% before any bytes are sent.
        onProgress?.invoke(TransferProgress(0, "0K/s"))
        checkNotCancelled()

        // 构建 multipart body
        val boundary = UUID.randomUUID().toString()
        val multipartBuilder = MultipartBody.Builder(boundary).setType(MultipartBody.FORM)
        // mapOf keeps insertion order, so all these fields precede the file part, which S3
        // requires to be the last form field.
        for ((name, value) in fields) {
            multipartBuilder.addFormDataPart(name, value)
        }
        val fileBody = file.asRequestBody("application/octet-stream".toMediaType())
        multipartBuilder.addFormDataPart("file", file.name, fileBody)
        val multipartBody = multipartBuilder.build()

        // These mutable holders are handed to ProgressRequestBody, which shares them while writing
        // the body.
        val bytesWritten = Ref.LongRef()
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        val speedText = Ref.ObjectRef<String>().apply { element = "0K/s" }

        val progressBody = ProgressRequestBody(
            delegate = multipartBody,
            startTime = startTime,
            speedText = speedText,
            sent = bytesWritten,
            onProgress = onProgress
        )

        val requestBuilder = Request.Builder()
        requestBuilder.url(endpoint)
        requestBuilder.method("POST", progressBody)
        val request = requestBuilder.build()

        val call = httpClient.newCall(request)
        // Registered before enqueueing so cancelAll can reach an in-flight request.
        calls.add(call)

        try {
            // Suspends until ResponseCallback resumes the continuation; cancelling the coroutine
            // also cancels the HTTP call.
            suspendCancellableCoroutine<Unit> { cont ->
                cont.invokeOnCancellation {
                    call.cancel()
                }
                call.enqueue(ResponseCallback(cont))
            }
        } catch (e: Exception) {
            // Any cancellation-like failure is rethrown as UploadCancelledException so callers see
            // one cancellation type.
            if (isCancellation(e)) {
                throw UploadCancelledException()
            }
            throw e
        }
        // Cancellation set while the response was arriving still aborts before success is
        // reported.
        checkNotCancelled()

        onProgress?.invoke(TransferProgress(100, "0K/s"))
        // Returns the generated object key, the file size read before upload and the normalised
        // extension.
        return UploadResult(key, totalSize, ext)
    }

    /**
     * 确保路径以 "/" 开头，空串保持为空。
     */
    fun withLeadingSlash(value: String): String {
        // e.g. "a/b" becomes "/a/b", "/a" is unchanged and "" stays "".
        if (value.isEmpty()) return ""
        return if (value.startsWith("/")) value else "/$value"
    }

    fun cancelAll() {
        cancelled = false
        // Cancel failures are swallowed so one bad call doesn't stop the rest; the list is then
        // emptied.
        for (call in calls) {
            runCatching {
                call.cancel()
            }
        }
        calls.clear()
    }

    fun hmacSha256(key: ByteArray, data: String): ByteArray {
        // A new Mac per call keeps concurrent signers from sharing one instance.
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(data.toByteArray(Charsets.UTF_8))
    }

    fun isCancellation(e: Exception): Boolean {
        // Treated as cancellation: the explicit exception, a message equal to the cancel text, or
        // any IOException while the cancelled flag is set.
        return e is UploadCancelledException ||
            e.message == "已取消上传" ||
            (e is IOException && cancelled)
    }

    fun checkNotCancelled() {
        if (cancelled) {
            throw UploadCancelledException()
        }
    }
}
