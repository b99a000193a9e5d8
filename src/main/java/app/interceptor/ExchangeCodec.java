package app.interceptor;

import c7.m_2;

import java.io.IOException;
import java.net.ProtocolException;

import l7.a0_2;
import l7.y_2;

import y6.c0_2;
import y6.h0;
import y6.i0_2;

/**
 * Steps case 0 of ApiRequestInterceptor drives in order: write headers, optionally flush, write
 * body, finish, open response body.
 */
public interface ExchangeCodec {
    void writeRequestHeaders(c0_2 request) throws IOException;

    void finishRequest();

    a0_2 openResponseBodySource(i0_2 response);

    void cancel();

    void flushRequest();

    long reportedContentLength(i0_2 response);

    y_2 createRequestBody(c0_2 request, long contentLength) throws ProtocolException;

    h0 readResponseHeaders(boolean expectContinue) throws IOException;

    m_2 connection();
}
