package http;

import okhttp3.OkHttpClient;

/** The OkHttpClient built from an {@link OkHttpClientBuilder}'s settings. */
public final class OkHttpClientWrapper extends OkHttpClient {
    public OkHttpClientWrapper(OkHttpClientBuilder builder) {
        super(builder.builder);
    }
}
