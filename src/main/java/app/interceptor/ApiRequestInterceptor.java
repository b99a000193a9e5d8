package app.interceptor;

import c7.j;
import c7.m_2;

import app.interceptor.g_2;
import app.interceptor.h_2;

import g5.Retry;

import g7.AppConfig;
import g7.l_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import java.util.concurrent.locks.LockSupport;

import l7.a0_2;
import l7.u_2;

import org.json.JSONObject;

import q6.a1_2;
import q6.j1_2;
import q6.p0_2;
import q6.v_2;

import retrofit2.Invocation;

import app.download.n_2;

import y6.b0_2;
import y6.c0_2;
import y6.g0_2;
import y6.h0;
import y6.i0_2;
import y6.l0_2;
import y6.r_2;
import y6.s_2;
import y6.t_2;

/**
 * One interceptor whose behaviour is chosen by type. Case 0 performs the exchange itself, and
 * every other case rewrites the request or response around chain.b.
 */
public final class ApiRequestInterceptor implements t_2 {

    public static long lastMessageTime;

    /**
     * Selects the branch in a: 0 to 6 have their own cases, and any other value behaves exactly
     * like 6.
     */
    public final int type;

    public ApiRequestInterceptor(int type) {
        this.type = type;
    }

    @Override
    public final i0_2 a(g_2 chain) {
        try {
            switch (this.type) {
                case 0: {
                    // Writes the request to the server and reads its response.
                    c7.e_2 exchange = chain.d;
                    j call = (j) exchange.c;
                    ExchangeCodec codec = (ExchangeCodec) exchange.e;
                    m_2 connection = (m_2) exchange.f;
                    c0_2 request = chain.e;
                    g0_2 requestBody = request.d;
                    // Taken before the headers are written, and stamped on every response built
                    // below, including a discarded interim one.
                    long sentRequestMillis = System.currentTimeMillis();
                    h0 responseBuilder = null;
                    IOException sendException = null;
                    try {
                        try {
                            codec.writeRequestHeaders(request);
                        } catch (IOException headersException) {
                            // The exchange is told of the failure before rethrowing; the flush,
                            // finish and body-opening steps follow the same pattern.
                            exchange.e(headersException);
                            throw headersException;
                        }
                        // A body is written only when l_2.V allows one for the method and a body
                        // exists; otherwise call.h marks the request side finished.
                        if (l_2.V(request.b) && requestBody != null) {
                            // With Expect: 100-continue the headers are flushed and response
                            // headers read before any body. A non-null builder means a final
                            // status arrived instead, so the body is never sent.
                            if ("100-continue".equalsIgnoreCase(request.c.a("Expect"))) {
                                try {
                                    if (false) {
                                        throw (IOException) null;
                                    }
                                    codec.flushRequest();
                                } catch (IOException flushException) {
                                    exchange.e(flushException);
                                    throw flushException;
                                }
                                responseBuilder = exchange.d(true);
                            }
                            if (responseBuilder == null) {
                                // A duplex body is written to a sink left open, so the caller
                                // keeps writing after this returns.
                                if (requestBody.isDuplex()) {
                                    try {
                                        if (false) {
                                            throw (IOException) null;
                                        }
                                        codec.flushRequest();
                                    } catch (IOException flushException) {
                                        exchange.e(flushException);
                                        throw flushException;
                                    }
                                    requestBody.writeTo(z3.m_2.d(exchange.c(request, true)));
                                } else {
                                    // A non-duplex body is written in full and its sink closed
                                    // before finishRequest.
                                    l7.t_2 sink = z3.m_2.d(exchange.c(request, false));
                                    requestBody.writeTo(sink);
                                    sink.close();
                                }
                            } else {
                                // The body was skipped, so the request side is marked done. When
                                // connection.g is null, k() is called on the connection, as for
                                // Connection: close below.
                                call.h(exchange, true, false, null);
                                if (connection.g == null) {
                                    codec.connection().k();
                                }
                            }
                        } else {
                            call.h(exchange, true, false, null);
                        }
                        // Skipped for duplex bodies because their request stream is still open.
                        if (requestBody == null || !requestBody.isDuplex()) {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                codec.finishRequest();
                            } catch (IOException finishException) {
                                exchange.e(finishException);
                                throw finishException;
                            }
                        }
                    } catch (IOException e) {
                        // f7.a_2 always propagates. Other send failures are held only when
                        // exchange.b is set, so a response the server already sent can still be
                        // read.
                        if (e instanceof f7.a_2) {
                            throw e;
                        }
                        if (!exchange.b) {
                            throw e;
                        }
                        sendException = e;
                    }
                    try {
                        // Already set when the 100-continue step read a final response.
                        if (responseBuilder == null) {
                            responseBuilder = exchange.d(false);
                        }
                        responseBuilder.a = request;
                        responseBuilder.e = connection.e;
                        responseBuilder.k = sentRequestMillis;
                        responseBuilder.l = System.currentTimeMillis();
                        i0_2 response = responseBuilder.a();
                        int code = response.d;
                        // An interim status (100, or 102 to 199) is dropped and headers are read
                        // once more; 101 counts as final, and only one extra read happens.
                        if (code == 100 || (102 <= code && code < 200)) {
                            h0 nextBuilder = exchange.d(false);
                            nextBuilder.a = request;
                            nextBuilder.e = connection.e;
                            nextBuilder.k = sentRequestMillis;
                            nextBuilder.l = System.currentTimeMillis();
                            response = nextBuilder.a();
                            code = response.d;
                        }
                        h0 builder = response.h();
                        h_2 body;
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            String contentType = i0_2.a("Content-Type", response);
                            long contentLength = codec.reportedContentLength(response);
                            a0_2 source = codec.openResponseBodySource(response);
                            c7.d_2 bodySource = new c7.d_2(exchange, source, contentLength);
                            body = new h_2(contentType, contentLength, new u_2(bodySource), 0);
                        } catch (IOException bodyException) {
                            exchange.e(bodyException);
                            throw bodyException;
                        }
                        builder.g = body;
                        i0_2 finalResponse = builder.a();
                        // Connection: close on either the request or the response leads to k() on
                        // the connection.
                        if ("close".equalsIgnoreCase(finalResponse.a.c.a("Connection")) || "close".equalsIgnoreCase(i0_2.a("Connection", finalResponse))) {
                            codec.connection().k();
                        }
                        // 204 and 205 must carry no body. A length of 12 raises "HTTP 204 had
                        // non-zero Content-Length: 12", while 0 or -1 passes.
                        if (code == 204 || code == 205) {
                            l0_2 responseBody = finalResponse.g;
                            long contentLength = responseBody != null ? responseBody.contentLength() : -1L;
                            if (contentLength > 0) {
                                StringBuilder sb = new StringBuilder("HTTP ");
                                sb.append(code);
                                sb.append(" had non-zero Content-Length: ");
                                l0_2 currentBody = finalResponse.g;
                                sb.append(currentBody != null ? Long.valueOf(currentBody.contentLength()) : null);
                                throw new ProtocolException(sb.toString());
                            }
                        }
                        return finalResponse;
                    } catch (IOException e) {
                        // The read failure is attached to the earlier send failure and the send
                        // failure is thrown, so the first cause surfaces.
                        if (sendException != null) {
                            n_2.a(sendException, e);
                            throw sendException;
                        }
                        throw e;
                    }
                }
                case 1: {
                    // Prefixes the path with the API version unless the request comes from H5.
                    c0_2 request = chain.e;
                    i0_2 response;
                    // Only the exact value "true" strips the header and skips prefixing; any other
                    // value falls through with the header still attached.
                    if ("true".equals(request.c.a("X-From-H5"))) {
                        b0_2 builder = request.a();
                        builder.c.e("X-From-H5");
                        response = chain.b(builder.a());
                    } else {
                        s_2 url = request.a;
                        // With shieldEnabled the request goes out unchanged, X-Api-Version header
                        // included.
                        if (AppConfig.shieldEnabled) {
                            response = chain.b(request);
                        } else {
                            // The header picks the first path segment, defaulting to "api".
                            // /user/info becomes /api/user/info, or /v2/user/info with header
                            // "v2".
                            String version = request.c.a("X-Api-Version");
                            if (version == null) {
                                version = "api";
                            }
                            ArrayList segments = url.f;
                            // A path whose first segment already matches is sent as is, header
                            // kept, which avoids /api/api/... on repeat passes.
                            if (Objects.equals(segments.isEmpty() ? null : segments.get(0), version)) {
                                response = chain.b(request);
                            } else {
                                ArrayList list = new ArrayList<>();
                                list.add(version);
                                list.addAll(url.f);
                                r_2 urlBuilder = url.f();
                                // The joined path always begins with "/", so the check below never
                                // throws.
                                String encodedPath = "/" + v5.h_2.B(list, "/", null, 62);
                                if (!o6.m_2.c0(encodedPath, "/", false)) {
                                    throw new IllegalArgumentException("unexpected encodedPath: ".concat(encodedPath));
                                }
                                urlBuilder.f(encodedPath, 0, encodedPath.length());
                                s_2 newUrl = urlBuilder.b();
                                b0_2 builder = request.a();
                                // Removed only on the rewritten path, so the version hint is not
                                // sent upstream.
                                builder.c.e("X-Api-Version");
                                builder.a = newUrl;
                                response = chain.b(builder.a());
                            }
                        }
                    }
                    return response;
                }
                case 2: {
                    // Passes on the message of a code 2001 response, at most once every two seconds.
                    i0_2 response = chain.b(chain.e);
                    Object bodyResult;
                    try {
                        // A failure here becomes a u5.e_2 value, mapped to null below, and the
                        // response is still returned.
                        bodyResult = response.l().string();
                    } catch (Throwable th) {
                        bodyResult = s0.d_2.g(th);
                    }
                    String body = (String) (bodyResult instanceof u5.e_2 ? null : bodyResult);
                    if (body != null && !o6.e_2.k0(body)) {
                        l0_2 responseBody = response.g;
                        boolean looksLikeJson = false;
                        y6.u_2 mediaType = responseBody != null ? responseBody.contentType() : null;
                        String contentType = mediaType != null ? mediaType.a : null;
                        if (contentType == null) {
                            contentType = "";
                        }
                        String lowerCase = contentType.toLowerCase(Locale.ROOT);
                        // JSON is recognised by content type; failing that, by the body starting
                        // with { or [ once leading characters accepted by z3.m_2.O are skipped. An
                        // array body then fails in JSONObject and is ignored.
                        if (!o6.e_2.d0(lowerCase, "application/json", false) && !o6.e_2.d0(lowerCase, "text/json", false) && !o6.e_2.d0(lowerCase, "+json", false)) {
                            CharSequence trimmed = "";
                            int length = body.length();
                            for (int index = 0; index < length; index++) {
                                if (!z3.m_2.O(body.charAt(index))) {
                                    trimmed = body.subSequence(index, body.length());
                                    break;
                                }
                            }
                            String start = trimmed.toString();
                            if (o6.m_2.c0(start, "{", false) || o6.m_2.c0(start, "[", false)) {
                                looksLikeJson = true;
                            }
                        } else {
                            looksLikeJson = true;
                        }
                        if (looksLikeJson) {
                            try {
                                JSONObject jSONObject = new JSONObject(body);
                                // optInt gives 0 for a missing or non-numeric code, so only an
                                // explicit 2001 counts.
                                if (jSONObject.optInt("code") == 2001) {
                                    String message = jSONObject.optString("msg");
                                    long now = System.currentTimeMillis();
                                    // Messages closer than 2000 ms are dropped: with 2001
                                    // responses at 1000 and 2500 ms, only the first is posted.
                                    // lastMessageTime is static, so instances share it.
                                    if (now - lastMessageTime > 2000) {
                                        lastMessageTime = now;
                                        v_2.j(d5.a_2.b, u6.n_2.a, new i5.a_2(message, null, 0), 2);
                                    }
                                }
                            } catch (Throwable th) {
                                // Parse and posting errors are swallowed, so the response is
                                // returned either way.
                                s0.d_2.g(th);
                            }
                        }
                    }
                    return response;
                }
                case 3: {
                    // Adds the cid and token headers.
                    b0_2 builder = chain.e.a();
                    // cid is always set. The token header is added only when a provider exists and
                    // returns a value for which o6.e_2.k0 is false.
                    builder.b("cid", AppConfig.cid);
                    b.r_2 tokenProvider = AppConfig.tokenProvider;
                    String token;
                    if (tokenProvider != null && (token = (String) tokenProvider.a()) != null) {
                        if (o6.e_2.k0(token)) {
                            token = null;
                        }
                        if (token != null) {
                            builder.b("token", token);
                        }
                    }
                    return chain.b(builder.a());
                }
                case 4: {
                    // Retries unsuccessful requests as configured by the Retry annotation.
                    c0_2 request = chain.e;
                    // Settings come from the Retry annotation on the Retrofit service method.
                    // Without an Invocation tag or annotation, max is 3 and delay 1000 ms.
                    Invocation invocation = Invocation.class.cast(request.e.get(Invocation.class));
                    Method method = invocation != null ? invocation.method() : null;
                    Retry retry = method != null ? method.getAnnotation(Retry.class) : null;
                    int max = retry != null ? retry.max() : 3;
                    long delay = retry != null ? retry.delay() : 1000L;
                    i0_2 response = null;
                    IOException lastException = null;
                    int attempt = 0;
                    // Up to max + 1 calls: max 3 gives 4 attempts and 3 sleeps. max -1 retries
                    // without limit. Success means response.c(); an unsuccessful response is
                    // closed before the next try.
                    while (true) {
                        if (response != null) {
                            response.close();
                        }
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            response = chain.b(request);
                            if (response.c()) {
                                return response;
                            }
                        } catch (IOException e) {
                            lastException = e;
                            response = null;
                        }
                        // The last unsuccessful response is returned unclosed. If the last attempt
                        // threw, response is null and the last exception is thrown instead.
                        if (max != -1 && attempt >= max) {
                            break;
                        }
                        attempt++;
                        // A delay of 0 or less retries immediately.
                        if (delay > 0) {
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                // The interrupt flag is restored before converting to IOException
                                // so callers can still see it.
                                Thread.currentThread().interrupt();
                                throw new IOException("\u91cd\u8bd5\u88ab\u4e2d\u65ad", e);
                            }
                        }
                    }
                    if (response == null) {
                        throw lastException == null ? new IOException("\u8bf7\u6c42\u5931\u8d25") : lastException;
                    }
                    return response;
                }
                case 5: {
                    // Points local shield requests at the cached port and retries once after remapping.
                    c0_2 request = chain.e;
                    i0_2 response;
                    // Only "true" strips the header and skips both the port rewrite and the
                    // reconnect handling.
                    if ("true".equals(request.c.a("Shield-Bypass"))) {
                        b0_2 builder = request.a();
                        builder.c.e("Shield-Bypass");
                        response = chain.b(builder.a());
                    } else {
                        String host = request.a.d;
                        // Loaded from the cache_api_host preference when the in-memory value fails
                        // o6.e_2.k0; a null preference is stored as "".
                        if (o6.e_2.k0(AppConfig.cacheApiHost)) {
                            String cached = j5.f_2.a().getString("cache_api_host", "");
                            AppConfig.cacheApiHost = cached == null ? "" : cached;
                        }
                        String cachedHost = AppConfig.cacheApiHost;
                        if (AppConfig.shieldEnabled && ("127.0.0.1".equals(host) || "localhost".equals(host)) && cachedHost.length() > 0) {
                            s_2 cachedUrl = null;
                            try {
                                r_2 urlBuilder = new r_2();
                                urlBuilder.d(null, cachedHost);
                                cachedUrl = urlBuilder.b();
                            } catch (IllegalArgumentException ignored) {
                            }
                            if (cachedUrl != null) {
                                s_2 url = request.a;
                                if (url.e != cachedUrl.e) {
                                    r_2 urlBuilder = url.f();
                                    urlBuilder.e(cachedUrl.e);
                                    s_2 newUrl = urlBuilder.b();
                                    b0_2 builder = request.a();
                                    builder.a = newUrl;
                                    request = builder.a();
                                }
                            }
                        }
                        try {
                            if (false) {
                                throw (ConnectException) null;
                            }
                            response = chain.b(request);
                        } catch (ConnectException e) {
                            String failedHost = request.a.d;
                            if (AppConfig.shieldEnabled && ("127.0.0.1".equals(failedHost) || "localhost".equals(failedHost))) {
                                b5.a_2.d("ShieldRetryInterceptor: \u68c0\u6d4b\u5230\u76fe\u7aef\u53e3\u5931\u6548\uff0c\u51c6\u5907\u62e6\u622a\u91cd\u8fde");
                                s_2 url = request.a;
                                String oldHost = url.a + "://" + url.d + ":" + url.e;
                                i5.b_2 remapTask = new i5.b_2(oldHost, null, 0);
                                // Runs the remapping coroutine and blocks until it completes.
                                y5.i emptyContext = y5.i.a;
                                Thread thread = Thread.currentThread();
                                y5.d_2 interceptorKey = y5.d_2.a;
                                q6.l0_2 eventLoop = j1_2.a();
                                y5.h_2 context = v_2.d(emptyContext, eventLoop, true);
                                w6.e_2 defaultDispatcher = q6.c0_2.a;
                                y5.h_2 coroutineContext = context != defaultDispatcher && context.w(interceptorKey) == null ? context.h(defaultDispatcher) : context;
                                q6.c_2 coroutine = new q6.c_2(coroutineContext, thread, eventLoop);
                                coroutine.R(q6.t_2.DEFAULT, coroutine, remapTask);
                                q6.l0_2 coroutineLoop = coroutine.e;
                                if (coroutineLoop != null) {
                                    coroutineLoop.M(false);
                                }
                                AtomicReferenceFieldUpdater stateUpdater;
                                waiting: {
                                    try {
                                        while (!Thread.interrupted()) {
                                            long parkNanos = coroutineLoop != null ? coroutineLoop.N() : Long.MAX_VALUE;
                                            stateUpdater = a1_2.a;
                                            // Parking continues only while the coroutine state is
                                            // a p0_2.
                                            if (!(stateUpdater.get(coroutine) instanceof p0_2)) {
                                                break waiting;
                                            }
                                            LockSupport.parkNanos(coroutine, parkNanos);
                                        }
                                        InterruptedException interrupted = new InterruptedException();
                                        coroutine.i(interrupted);
                                        throw interrupted;
                                    } finally {
                                        if (coroutineLoop != null) {
                                            // Paired with M(false) above, whether the wait ended
                                            // normally or by interrupt.
                                            coroutineLoop.J(false);
                                        }
                                    }
                                }
                                Object result = v_2.p(stateUpdater.get(coroutine));
                                q6.n_2 failure;
                                if (result instanceof q6.n_2) {
                                    failure = (q6.n_2) result;
                                } else {
                                    failure = null;
                                }
                                // A failed task rethrows its own cause in place of the
                                // ConnectException.
                                if (failure != null) {
                                    throw failure.a;
                                }
                                // A false result leaves the original ConnectException to be
                                // thrown.
                                if ((Boolean) result) {
                                    if (o6.e_2.k0(AppConfig.cacheApiHost)) {
                                        String cached = j5.f_2.a().getString("cache_api_host", "");
                                        AppConfig.cacheApiHost = cached == null ? "" : cached;
                                    }
                                    String newHost = AppConfig.cacheApiHost;
                                    // Exactly one retry, only when the cached value is non-empty
                                    // and differs from oldHost; a failure of that retry
                                    // propagates.
                                    if (newHost.length() > 0 && !newHost.equals(oldHost)) {
                                        s_2 newBase = null;
                                        try {
                                            r_2 urlBuilder = new r_2();
                                            urlBuilder.d(null, newHost);
                                            newBase = urlBuilder.b();
                                        } catch (IllegalArgumentException ignored) {
                                        }
                                        if (newBase != null) {
                                            r_2 urlBuilder = request.a.f();
                                            urlBuilder.e(newBase.e);
                                            s_2 newUrl = urlBuilder.b();
                                            b0_2 builder = request.a();
                                            builder.a = newUrl;
                                            c0_2 retryRequest = builder.a();
                                            String message = "ShieldRetryInterceptor: \u91cd\u65b0\u6620\u5c04\u6210\u529f\uff0c\u4f7f\u7528\u65b0\u7aef\u53e3\u91cd\u8bd5\u8bf7\u6c42 -> " + newUrl;
                                            b5.a_2.a.A(null, message, new Object[0]);
                                            return chain.b(retryRequest);
                                        }
                                    }
                                }
                            }
                            // Every path that does not retry rethrows the original
                            // ConnectException.
                            throw e;
                        }
                    }
                    return response;
                }
                case 6: {
                    // Appends the app tag to the User-Agent header.
                    c0_2 request2 = chain.e;
                    // A missing or empty http.agent yields "video-999" alone; otherwise the tag is
                    // appended after a space.
                    String property = System.getProperty("http.agent");
                    if (property == null) {
                        property = "";
                    }
                    if (property.length() != 0) {
                        property = property.concat(" video-999");
                    } else {
                        property = "video-999";
                    }
                    b0_2 builder = request2.a();
                    builder.b("User-Agent", property);
                    return chain.b(builder.a());
                }
                default: {
                    c0_2 request3 = chain.e;
                    String property2 = System.getProperty("http.agent");
                    if (property2 == null) {
                        property2 = "";
                    }
                    if (property2.length() != 0) {
                        property2 = property2.concat(" video-999");
                    } else {
                        property2 = "video-999";
                    }
                    b0_2 builder = request3.a();
                    builder.b("User-Agent", property2);
                    return chain.b(builder.a());
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException leave a unwrapped even though it declares
            // none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so any Throwable passes; nothing is ever returned.
        throw (T) thrown;
    }
}
