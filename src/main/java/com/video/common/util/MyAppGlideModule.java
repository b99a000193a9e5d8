/*
 * Sets up Glide so image downloads go through the app's own OkHttp client instead of Glide's
 * default network stack. registerComponents builds that client with 15-second connect and read
 * timeouts and an ApiRequestInterceptor, then wraps it. Manifest module scanning is turned off.
 */
package com.video.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import app.interceptor.ApiRequestInterceptor;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import http.OkHttpClientBuilder;
import http.OkHttpClientWrapper;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClientBuilder builder = new OkHttpClientBuilder();
        long timeoutSeconds = 15;
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(timeoutSeconds, timeUnit);
        builder.readTimeout(timeoutSeconds, timeUnit);
        builder.addInterceptor(new ApiRequestInterceptor(7));
        OkHttpClientWrapper wrapper = new OkHttpClientWrapper(builder);
        // replace, not append, so this factory takes over every GlideUrl-to-InputStream load and
        // does not sit alongside the default loader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(wrapper));
    }

    @Override
    public final boolean isManifestParsingEnabled() {
        return false;
    }
}
