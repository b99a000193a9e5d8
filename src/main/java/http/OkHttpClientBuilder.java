package http;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * OkHttp's client builder under the name MyAppGlideModule uses (OkHttpClient.Builder is final, so
 * this holds one and passes each setting on to it).
 */
public final class OkHttpClientBuilder {
    public final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public OkHttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
        builder.connectTimeout(timeout, unit);
        return this;
    }

    public OkHttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
        builder.readTimeout(timeout, unit);
        return this;
    }

    public OkHttpClientBuilder addInterceptor(Interceptor interceptor) {
        builder.addInterceptor(interceptor);
        return this;
    }
}
