/*
 * Implements one OkHttp interceptor whose behaviour is picked by the integer type fixed at
 * construction, so each registered instance performs a single stage. Type 0 writes the request
 * over the current exchange and builds the response. Type 1 prefixes the URL path with an API
 * version. Type 2 shows the message of code 2001 replies. Type 3 adds identity headers, type 4
 * retries failed calls, type 5 steers loopback shield requests to a cached port, and type 6 and
 * any other value extend the User-Agent. Types 1, 3 and 5 read static AppConfig fields, type 5
 * also writes AppConfig.apiHost, and type 2 keeps its own static timestamp; any exception leaves
 * intercept unchecked through sneakyThrow.
 */
package app.interceptor;

import okhttp3.internal.connection.RealCall;
import okhttp3.internal.connection.RealConnection;

import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RealResponseBody;

import api.Retry;

import app.config.AppConfig;
import okhttp3.internal.http.HttpMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.ThreadLocalEventLoop;
import kotlinx.coroutines.Incomplete;
import kotlinx.coroutines.BuildersKt;

import retrofit2.Invocation;

import kotlin.ExceptionsKt;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.internal.connection.Exchange;
import okhttp3.ResponseBody;
import okhttp3.HttpUrl;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.Interceptor;
import android.text.TextUtils;

import java.util.List;

import okio.BufferedSink;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.EventLoop;

import bootstrap.AppBootstrap;

import app.device.DeviceInfoProvider;
import app.insets.AppPrefs;
import app.log.AppLogger;
import app.shield.TaskSyncJob;
import holder.AppContextHolder;

public final class ApiRequestInterceptor implements Interceptor {

    /**
     * Milliseconds of the last 2001 message shown, shared by every instance and written only by
     * type 2 when a message passes its two-second gap; it starts at 0, so the first such message
     * is always shown.
     */
    public static long lastMessageTime;

    /**
     * Chooses the branch of intercept: 0 to 6 each have their own case, and any other value takes
     * the default branch, which does the same as 6.
     */
    public final int type;

    public ApiRequestInterceptor(int type) {
        this.type = type;
    }

    /**
     * The method declares no checked exceptions, so everything thrown inside, including
     * IOException, is caught at the end and passed on unchanged by sneakyThrow.
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) {
        try {
            switch (this.type) {
                case 0: {
                    // Writes the request to the server and reads its response.
                    Exchange exchange = ((RealInterceptorChain) chain).getExchange$okhttp();
                    // The call is told when the request message is complete on the paths where no
                    // body is written.
                    RealCall call = exchange.getCall$okhttp();
                    // Exchange keeps its codec private: each codec step below runs through Exchange's wrapper.
                    RealConnection connection = exchange.getConnection$okhttp();
                    Request request = chain.request();
                    RequestBody requestBody = request.body();
                    // Taken before the headers are written and stamped on every response built
                    // below as its send time.
                    long sentRequestMillis = System.currentTimeMillis();
                    // Stays null unless the 100-continue exchange already produced a final
                    // response, in which case the body is not sent and these headers are used.
                    Response.Builder responseBuilder = null;
                    // Holds a failure from the sending phase so the code can still try to read a
                    // response the server may already have sent.
                    IOException sendException = null;
                    try {
                        try {
                            exchange.writeRequestHeaders(request);
                        } catch (IOException headersException) {
                            // The exchange is told of the failure before rethrowing; the flush,
                            // finish and body-opening steps follow the same pattern.
                            // (the wrapper has told the exchange)
                            throw headersException;
                        }
                        // A body is written only when the method allows one and the request
                        // carries one, so a GET goes straight to the message-done branch.
                        if (HttpMethod.permitsRequestBody(request.method()) && requestBody != null) {
                            // With Expect: 100-continue the headers are flushed and the server's
                            // answer read before any body bytes go out.
                            if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    exchange.flushRequest();
                                } catch (IOException flushException) {
                                    // (the wrapper has told the exchange)
                                    throw flushException;
                                }
                                // In OkHttp's codec this returns null when the server answers 100
                                // Continue, so the body is then sent; a non-null builder is a
                                // final response and the body is skipped.
                                responseBuilder = exchange.readResponseHeaders(true);
                            }
                            if (responseBuilder == null) {
                                // A duplex body is handed an open sink after the headers are
                                // flushed and keeps writing after this method returns, which is
                                // why finishRequest is skipped for it below.
                                if (requestBody.isDuplex()) {
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        exchange.flushRequest();
                                    } catch (IOException flushException) {
                                        // (the wrapper has told the exchange)
                                        throw flushException;
                                    }
                                    requestBody.writeTo(Okio.buffer(exchange.createRequestBody(request, true)));
                                } else {
                                    // A normal body is written whole, and closing the sink ends
                                    // the request body.
                                    BufferedSink sink = Okio.buffer(exchange.createRequestBody(request, false));
                                    requestBody.writeTo(sink);
                                    sink.close();
                                }
                            } else {
                                // The server answered without 100 Continue, so the body was never
                                // sent; an HTTP/1 connection is left mid-request and is barred
                                // from new exchanges, while a multiplexed connection keeps its
                                // other streams.
                                call.messageDone$okhttp(exchange, true, false, null);
                                if (!connection.isMultiplexed$okhttp()) {
                                    exchange.noNewExchangesOnConnection();
                                }
                            }
                        } else {
                            // No body to send, so the request message counts as done once the
                            // headers are written.
                            call.messageDone$okhttp(exchange, true, false, null);
                        }
                        // Every request except a duplex one is finished here; a duplex body
                        // finishes on its own.
                        if (requestBody == null || !requestBody.isDuplex()) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                exchange.finishRequest();
                            } catch (IOException finishException) {
                                // (the wrapper has told the exchange)
                                throw finishException;
                            }
                        }
                    } catch (IOException e) {
                        // A shut-down connection cannot deliver a response, so this failure is
                        // rethrown at once.
                        if (e instanceof ConnectionShutdownException) {
                            throw e;
                        }
                        // Only failures the exchange has already recorded are held back; any other
                        // one is rethrown unchanged.
                        if (!exchange.getHasFailure$okhttp()) {
                            throw e;
                        }
                        sendException = e;
                    }
                    try {
                        // Null unless headers were already read during the 100-continue step.
                        if (responseBuilder == null) {
                            responseBuilder = exchange.readResponseHeaders(false);
                        }
                        responseBuilder.request(request);
                        responseBuilder.handshake(connection.handshake());
                        responseBuilder.sentRequestAtMillis(sentRequestMillis);
                        responseBuilder.receivedResponseAtMillis(System.currentTimeMillis());
                        Response response = responseBuilder.build();
                        int code = response.code();
                        // Interim answers 100 and 102 to 199 are dropped and the next headers read
                        // once; 101 is kept. For example, a 103 reply is discarded and the 200
                        // that follows becomes the response.
                        if (code == 100 || (102 <= code && code < 200)) {
                            Response.Builder nextBuilder = exchange.readResponseHeaders(false);
                            nextBuilder.request(request);
                            nextBuilder.handshake(connection.handshake());
                            nextBuilder.sentRequestAtMillis(sentRequestMillis);
                            nextBuilder.receivedResponseAtMillis(System.currentTimeMillis());
                            response = nextBuilder.build();
                            code = response.code();
                        }
                        Response.Builder builder = response.newBuilder();
                        RealResponseBody body;
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            String contentType = response.header("Content-Type");
                            // The body is opened through the exchange so that reading it to the
                            // end or closing it completes the exchange.
                            ResponseBody openedBody = exchange.openResponseBody(response);
                            long contentLength = openedBody.contentLength();
                            BufferedSource bodySource = openedBody.source();
                            body = new RealResponseBody(contentType, contentLength, bodySource);
                        } catch (IOException bodyException) {
                            // (the wrapper has told the exchange)
                            throw bodyException;
                        }
                        builder.body(body);
                        Response finalResponse = builder.build();
                        // A Connection: close header on either the request or the response stops
                        // the connection from taking new exchanges.
                        if ("close".equalsIgnoreCase(finalResponse.request().header("Connection")) || "close".equalsIgnoreCase(finalResponse.header("Connection"))) {
                            exchange.noNewExchangesOnConnection();
                        }
                        // Replies 204 and 205 must have no body: a positive length fails, while 0
                        // or -1 (unknown) passes. A 204 with length 12 throws "HTTP 204 had
                        // non-zero Content-Length: 12".
                        if (code == 204 || code == 205) {
                            ResponseBody responseBody = finalResponse.body();
                            long contentLength = responseBody != null ? responseBody.contentLength() : -1L;
                            if (contentLength > 0) {
                                StringBuilder sb = new StringBuilder("HTTP ");
                                sb.append(code);
                                sb.append(" had non-zero Content-Length: ");
                                ResponseBody currentBody = finalResponse.body();
                                sb.append(currentBody != null ? Long.valueOf(currentBody.contentLength()) : null);
                                throw new ProtocolException(sb.toString());
                            }
                        }
                        return finalResponse;
                    } catch (IOException e) {
                        // When sending had already failed, the read failure is attached to it as
                        // suppressed and the send failure is thrown.
                        if (sendException != null) {
                            ExceptionsKt.addSuppressed(sendException, e);
                            throw sendException;
                        }
                        throw e;
                    }
                }
                case 1: {
                    // Prefixes the path with the API version unless the request comes from H5.
                    Request request = chain.request();
                    Response response;
                    // Only the exact value "true" counts; the marker header is removed and the
                    // path is left without a prefix.
                    if ("true".equals(request.header("X-From-H5"))) {
                        Request.Builder builder = request.newBuilder();
                        builder.removeHeader("X-From-H5");
                        response = chain.proceed(builder.build());
                    } else {
                        HttpUrl url = request.url();
                        // With the shield enabled the request goes on unchanged.
                        if (AppConfig.shieldEnabled) {
                            response = chain.proceed(request);
                        } else {
                            // The prefix comes from X-Api-Version, defaulting to "api".
                            String version = request.header("X-Api-Version");
                            if (version == null) {
                                version = "api";
                            }
                            List<String> segments = url.pathSegments();
                            // If the path already starts with the prefix, the request passes as
                            // is, so running this twice does not prefix twice.
                            if (Objects.equals(segments.isEmpty() ? null : segments.get(0), version)) {
                                response = chain.proceed(request);
                            } else {
                                // The prefix is put in front of the existing segments, so
                                // /user/info becomes /api/user/info; the root path has one empty
                                // segment, so / becomes /api/.
                                ArrayList list = new ArrayList<>();
                                list.add(version);
                                list.addAll(url.pathSegments());
                                HttpUrl.Builder urlBuilder = url.newBuilder();
                                String encodedPath = "/" + TextUtils.join("/", list);
                                if (!encodedPath.startsWith("/")) {
                                    throw new IllegalArgumentException("unexpected encodedPath: ".concat(encodedPath));
                                }
                                urlBuilder.encodedPath(encodedPath);
                                HttpUrl newUrl = urlBuilder.build();
                                Request.Builder builder = request.newBuilder();
                                // The version header is only an instruction to this step and is
                                // dropped before sending.
                                builder.removeHeader("X-Api-Version");
                                builder.url(newUrl);
                                response = chain.proceed(builder.build());
                            }
                        }
                    }
                    return response;
                }
                case 2: {
                    // Passes on the message of a code 2001 response, at most once every two seconds.
                    Response response = chain.proceed(chain.request());
                    Object bodyResult;
                    try {
                        // peekBody copies the body into a separate buffer, so the returned
                        // response's body is still unread for the caller; a read failure becomes a
                        // Result.Failure and leaves body null.
                        bodyResult = response.peekBody(Long.MAX_VALUE).string();
                    } catch (Throwable th) {
                        bodyResult = ResultKt.createFailure(th);
                    }
                    String body = (String) (bodyResult instanceof Result.Failure ? null : bodyResult);
                    if (body != null && !StringsKt.isBlank(body)) {
                        ResponseBody responseBody = response.body();
                        boolean looksLikeJson = false;
                        MediaType mediaType = responseBody != null ? responseBody.contentType() : null;
                        String contentType = mediaType != null ? mediaType.toString() : null;
                        if (contentType == null) {
                            contentType = "";
                        }
                        String lowerCase = contentType.toLowerCase(Locale.ROOT);
                        // The JSON check is case-insensitive on the content type
                        // (application/json, text/json or any +json); otherwise the first
                        // non-whitespace character decides. For example, a text/plain body of "
                        // {\"code\":2001}" trims to "{..." and is parsed.
                        if (!StringsKt.contains(lowerCase, "application/json", false) && !StringsKt.contains(lowerCase, "text/json", false) && !StringsKt.contains(lowerCase, "+json", false)) {
                            CharSequence trimmed = "";
                            int length = body.length();
                            for (int index = 0; index < length; index++) {
                                if (!CharsKt.isWhitespace(body.charAt(index))) {
                                    trimmed = body.subSequence(index, body.length());
                                    break;
                                }
                            }
                            String start = trimmed.toString();
                            if (start.startsWith("{") || start.startsWith("[")) {
                                looksLikeJson = true;
                            }
                        } else {
                            looksLikeJson = true;
                        }
                        if (looksLikeJson) {
                            try {
                                // A body that starts with "[" makes this constructor throw, which
                                // the catch below swallows.
                                JSONObject jSONObject = new JSONObject(body);
                                // optInt gives 0 for a missing or non-numeric code, so only an
                                // explicit 2001 triggers the message.
                                if (jSONObject.optInt("code") == 2001) {
                                    String message = jSONObject.optString("msg");
                                    long now = System.currentTimeMillis();
                                    // Messages closer than 2000 ms to the last shown one are
                                    // dropped: with the last at 10000, a reply at 11500 is skipped
                                    // and one at 12001 is shown. The launch runs showMessage on
                                    // the main dispatcher without waiting for it.
                                    if (now - lastMessageTime > 2000) {
                                        lastMessageTime = now;
                                        BuildersKt.launch(AppContextHolder.scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, cont) -> showMessage(message));
                                    }
                                }
                            } catch (Throwable th) {
                                // Parse failures are discarded, and the response is returned as if
                                // no message had been found.
                                ResultKt.createFailure(th);
                            }
                        }
                    }
                    return response;
                }
                case 3: {
                    // Adds the cid and token headers.
                    Request.Builder builder = chain.request().newBuilder();
                    // header() replaces any cid header already on the request.
                    builder.header("cid", AppConfig.cid);
                    DeviceInfoProvider tokenProvider = AppConfig.tokenProvider;
                    String token;
                    // The token is fetched for every request; no header is added when the provider
                    // is missing, returns null or returns a blank string.
                    if (tokenProvider != null && (token = (String) tokenProvider.provide()) != null) {
                        if (StringsKt.isBlank(token)) {
                            token = null;
                        }
                        if (token != null) {
                            builder.header("token", token);
                        }
                    }
                    return chain.proceed(builder.build());
                }
                case 4: {
                    // Retries unsuccessful requests as configured by the Retry annotation.
                    Request request = chain.request();
                    // Retrofit tags its requests with the Invocation of the service method, which
                    // gives access to its Retry annotation; other requests use max 3 and a delay
                    // of 1000 ms.
                    Invocation invocation = Invocation.class.cast(request.tag(Invocation.class));
                    Method method = invocation != null ? invocation.method() : null;
                    Retry retry = method != null ? method.getAnnotation(Retry.class) : null;
                    // max -1 retries without limit; otherwise there are at most max + 1 calls.
                    // With max 3: after failures at attempt 0, 1 and 2 the counter reaches 3, the
                    // fourth failure meets attempt >= max, and the loop ends.
                    int max = retry != null ? retry.max() : 3;
                    long delay = retry != null ? retry.delay() : 1000L;
                    Response response = null;
                    IOException lastException = null;
                    int attempt = 0;
                    while (true) {
                        // The previous unsuccessful response is closed before the chain is called
                        // again.
                        if (response != null) {
                            response.close();
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            response = chain.proceed(request);
                            // Any 2xx reply ends the loop at once; other codes count as failures
                            // but are kept as the latest response.
                            if (response.isSuccessful()) {
                                return response;
                            }
                        } catch (IOException e) {
                            // A thrown failure replaces the latest response, so after the loop
                            // either the last reply or the last exception remains.
                            lastException = e;
                            response = null;
                        }
                        if (max != -1 && attempt >= max) {
                            break;
                        }
                        attempt++;
                        if (delay > 0) {
                            try {
                                // The wait blocks the calling thread for the full delay before
                                // each repeat; a delay of 0 or less repeats at once.
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                // The interrupt flag is restored and the open response closed
                                // before the interruption is reported as an IOException.
                                Thread.currentThread().interrupt();
                                if (response != null) {
                                    response.close();
                                }
                                throw new IOException("\u91cd\u8bd5\u88ab\u4e2d\u65ad", e);
                            }
                        }
                    }
                    // When the last try threw, its exception is thrown; a non-null last response,
                    // even unsuccessful, is returned to the caller.
                    if (response == null) {
                        throw lastException == null ? new IOException("\u8bf7\u6c42\u5931\u8d25") : lastException;
                    }
                    return response;
                }
                case 5: {
                    // Points local shield requests at the cached port and retries once after remapping.
                    Request request = chain.request();
                    Response response;
                    // A request marked with exactly "true" skips the remapping; the marker is
                    // removed first.
                    if ("true".equals(request.header("Shield-Bypass"))) {
                        Request.Builder builder = request.newBuilder();
                        builder.removeHeader("Shield-Bypass");
                        response = chain.proceed(builder.build());
                    } else {
                        String host = request.url().host();
                        // apiHost is loaded lazily from the cache_api_host preference whenever it
                        // is blank; a null stored value becomes "".
                        if (StringsKt.isBlank(AppConfig.apiHost)) {
                            String cached = AppPrefs.get().getString("cache_api_host", "");
                            AppConfig.apiHost = cached == null ? "" : cached;
                        }
                        String cachedHost = AppConfig.apiHost;
                        // Rewriting applies only with the shield enabled, a loopback host and a
                        // non-empty cached host.
                        if (AppConfig.shieldEnabled && ("127.0.0.1".equals(host) || "localhost".equals(host)) && cachedHost.length() > 0) {
                            HttpUrl cachedUrl = null;
                            try {
                                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                                urlBuilder.parse$okhttp(null, cachedHost);
                                cachedUrl = urlBuilder.build();
                            } catch (IllegalArgumentException ignored) {
                            }
                            if (cachedUrl != null) {
                                HttpUrl url = request.url();
                                if (url.port() != cachedUrl.port()) {
                                    HttpUrl.Builder urlBuilder = url.newBuilder();
                                    urlBuilder.port(cachedUrl.port());
                                    HttpUrl newUrl = urlBuilder.build();
                                    Request.Builder builder = request.newBuilder();
                                    builder.url(newUrl);
                                    request = builder.build();
                                }
                            }
                        }
                        try {
                            if (false) {
                                throw (ConnectException) null;
                            }
                            // Only ConnectException is handled here; every other failure
                            // propagates unchanged.
                            response = chain.proceed(request);
                        } catch (ConnectException e) {
                            String failedHost = request.url().host();
                            if (AppConfig.shieldEnabled && ("127.0.0.1".equals(failedHost) || "localhost".equals(failedHost))) {
                                AppLogger.debug("ShieldRetryInterceptor: \u68c0\u6d4b\u5230\u76fe\u7aef\u53e3\u5931\u6548\uff0c\u51c6\u5907\u62e6\u622a\u91cd\u8fde");
                                HttpUrl url = request.url();
                                String oldHost = url.scheme() + "://" + url.host() + ":" + url.port();
                                // The task reports through a Boolean whether remapping succeeded.
                                Function2<CoroutineScope, Continuation<? super Object>, Object> remapTask = (scope, cont) -> new TaskSyncJob(0).invoke(oldHost, cont);
                                // Runs the remapping coroutine and blocks until it completes.
                                EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;
                                Thread thread = Thread.currentThread();
                                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                                EventLoop eventLoop = ThreadLocalEventLoop.INSTANCE.getEventLoop$kotlinx_coroutines_core();
                                CoroutineContext context = CoroutineContextKt.newCoroutineContext(emptyContext, eventLoop);
                                CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
                                // The thread's event loop is itself a dispatcher, so Default is
                                // added only when the context has none; the coroutine then runs on
                                // this thread's loop, which the loop below drives.
                                CoroutineContext coroutineContext = context != defaultDispatcher && context.get(interceptorKey) == null ? context.plus(defaultDispatcher) : context;
                                BlockingCoroutine coroutine = new BlockingCoroutine(coroutineContext, thread, eventLoop);
                                coroutine.start(CoroutineStart.DEFAULT, coroutine, remapTask);
                                EventLoop coroutineLoop = coroutine.eventLoop;
                                if (coroutineLoop != null) {
                                    // Raising the use count keeps the event loop alive while it is
                                    // driven here; the finally block lowers it again even after an
                                    // interrupt.
                                    coroutineLoop.incrementUseCount(false);
                                }
                                Object state;
                                waiting: {
                                    try {
                                        while (!Thread.interrupted()) {
                                            // processNextEvent runs one queued task and returns
                                            // how long the thread may park before the next is due;
                                            // without a loop it parks until unparked.
                                            long parkNanos = coroutineLoop != null ? coroutineLoop.processNextEvent() : Long.MAX_VALUE;
                                            state = coroutine.getState$kotlinx_coroutines_core();
                                            // Incomplete means the coroutine is still running; any
                                            // other state is final and ends the wait.
                                            if (!(state instanceof Incomplete)) {
                                                break waiting;
                                            }
                                            LockSupport.parkNanos(coroutine, parkNanos);
                                        }
                                        // An interrupt cancels the coroutine and is rethrown as
                                        // InterruptedException.
                                        InterruptedException interrupted = new InterruptedException();
                                        coroutine.cancelCoroutine(interrupted);
                                        throw interrupted;
                                    } finally {
                                        if (coroutineLoop != null) {
                                            coroutineLoop.decrementUseCount(false);
                                        }
                                    }
                                }
                                // The final state is unwrapped; an exceptional completion rethrows
                                // its cause instead of returning a value.
                                Object result = JobSupportKt.unboxState(state);
                                CompletedExceptionally failure;
                                if (result instanceof CompletedExceptionally) {
                                    failure = (CompletedExceptionally) result;
                                } else {
                                    failure = null;
                                }
                                if (failure != null) {
                                    throw failure.cause;
                                }
                                // apiHost is read again after the task, with the same lazy
                                // fallback to the stored preference.
                                if ((Boolean) result) {
                                    if (StringsKt.isBlank(AppConfig.apiHost)) {
                                        String cached = AppPrefs.get().getString("cache_api_host", "");
                                        AppConfig.apiHost = cached == null ? "" : cached;
                                    }
                                    String newHost = AppConfig.apiHost;
                                    if (newHost.length() > 0 && !newHost.equals(oldHost)) {
                                        HttpUrl newBase = null;
                                        try {
                                            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                                            urlBuilder.parse$okhttp(null, newHost);
                                            newBase = urlBuilder.build();
                                        } catch (IllegalArgumentException ignored) {
                                        }
                                        if (newBase != null) {
                                            HttpUrl.Builder urlBuilder = request.url().newBuilder();
                                            // Only the port comes from the new base; scheme, host,
                                            // path and query stay as in the failed request.
                                            urlBuilder.port(newBase.port());
                                            HttpUrl newUrl = urlBuilder.build();
                                            Request.Builder builder = request.newBuilder();
                                            builder.url(newUrl);
                                            Request retryRequest = builder.build();
                                            String message = "ShieldRetryInterceptor: \u91cd\u65b0\u6620\u5c04\u6210\u529f\uff0c\u4f7f\u7528\u65b0\u7aef\u53e3\u91cd\u8bd5\u8bf7\u6c42 -> " + newUrl;
                                            AppLogger.info(null, message);
                                            // There is a single retry: if it fails, that failure
                                            // propagates.
                                            return chain.proceed(retryRequest);
                                        }
                                    }
                                }
                            }
                            // Reached when the host is not loopback, the shield is off, the task
                            // reports false, or no usable new port exists.
                            throw e;
                        }
                    }
                    return response;
                }
                case 6: {
                    // Appends the app tag to the User-Agent header.
                    Request request2 = chain.request();
                    // The platform agent comes from the http.agent property; the tag is appended
                    // after a space, so an agent X becomes "X video-999", and an empty or missing
                    // one becomes "video-999" alone.
                    String property = System.getProperty("http.agent");
                    if (property == null) {
                        property = "";
                    }
                    if (property.length() != 0) {
                        property = property.concat(" video-999");
                    } else {
                        property = "video-999";
                    }
                    Request.Builder builder = request2.newBuilder();
                    // header() replaces any User-Agent already set.
                    builder.header("User-Agent", property);
                    return chain.proceed(builder.build());
                }
                // Any unlisted type behaves exactly like type 6.
                default: {
                    Request request3 = chain.request();
                    String property2 = System.getProperty("http.agent");
                    if (property2 == null) {
                        property2 = "";
                    }
                    if (property2.length() != 0) {
                        property2 = property2.concat(" video-999");
                    } else {
                        property2 = "video-999";
                    }
                    Request.Builder builder = request3.newBuilder();
                    builder.header("User-Agent", property2);
                    return chain.proceed(builder.build());
                }
            }
        } catch (Throwable thrown) {
            // Whatever was caught, checked or not, leaves the method unwrapped and unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type lets callers write throw, which marks the branch as ending.
        throw (T) thrown;
    }

    // Shows a server message on the main thread the way the app shows its toasts: through the
    // callback the main screen registers, or through the app's toast facility before there is one.
    private static Unit showMessage(String message) {
        // The callback is read each time a message is shown, so one registered later takes over
        // from the fallback.
        Function1<String, Unit> toast = AppConfig.pipUnsupportedCallback;
        if (toast != null) {
            toast.invoke(message);
        } else {
            AppBootstrap.show(message);
        }
        return Unit.INSTANCE;
    }
}
