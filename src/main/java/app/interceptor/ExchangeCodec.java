package app.interceptor;

import okhttp3.internal.connection.RealConnection;

import java.io.IOException;
import java.net.ProtocolException;

import okio.Source;
import okio.Sink;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Steps case 0 of ApiRequestInterceptor drives in order: write headers, optionally flush, write
 * body, finish, open response body.
 * (OkHttp's Exchange keeps its real codec private, so case 0 takes these steps through the
 * Exchange's public wrappers of them.)
 */
public interface ExchangeCodec {
    void writeRequestHeaders(Request request) throws IOException;

    void finishRequest();

    Source openResponseBodySource(Response response);

    void cancel();

    void flushRequest();

    long reportedContentLength(Response response);

    Sink createRequestBody(Request request, long contentLength) throws ProtocolException;

    Response.Builder readResponseHeaders(boolean expectContinue) throws IOException;

    RealConnection connection();
}
