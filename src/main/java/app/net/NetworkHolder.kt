package app.net

import api.GameApi
import app.config.AppConfig
import app.interceptor.ApiRequestInterceptor
import app.json.FlexibleListDeserializer
import app.json.IntegerTypeAdapter
import app.json.LenientBooleanDeserializer
import app.json.NonBasicTypeAdapterFactory
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** The app's HTTP client and its API (network./net./app.net. NetworkHolder are this one object). */
object NetworkHolder {
    /**
     * The API client. Its interceptors, outermost first: 1 the API-version path prefix, 3 the cid and
     * token headers, 6 the User-Agent tag, 2 the code-2001 message, 4 the @Retry retries and, inside
     * them so that every attempt gets it, 5 the shield's local port.
     */
    @JvmStatic
    val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(ApiRequestInterceptor(1))
            .addInterceptor(ApiRequestInterceptor(3))
            .addInterceptor(ApiRequestInterceptor(6))
            .addInterceptor(ApiRequestInterceptor(2))
            .addInterceptor(ApiRequestInterceptor(4))
            .addInterceptor(ApiRequestInterceptor(5))
            .build()
    }

    /**
     * The server's JSON, read leniently: an array where an object belongs reads as null, an int that
     * doesn't parse as null, booleans also from numbers and "1"/"true", a List<String> also from a
     * single value.
     */
    @JvmStatic
    val gson: Gson by lazy {
        val lenientBoolean = LenientBooleanDeserializer()
        GsonBuilder()
            .registerTypeAdapterFactory(NonBasicTypeAdapterFactory())
            .registerTypeAdapter(Int::class.javaObjectType, IntegerTypeAdapter())
            .registerTypeAdapter(Int::class.javaPrimitiveType, IntegerTypeAdapter())
            .registerTypeAdapter(Boolean::class.javaObjectType, lenientBoolean)
            .registerTypeAdapter(Boolean::class.javaPrimitiveType, lenientBoolean)
            .registerTypeAdapter(TypeToken.getParameterized(List::class.java, String::class.java).type, FlexibleListDeserializer())
            .create()
    }

    /**
     * The API's base, decided at first use: the shield's local address when the shield is on and has
     * given one (an absolute http URL in AppConfig.apiHost), otherwise the backend's origin, to which
     * interceptor 1 adds the API-version prefix. Retrofit needs the trailing slash.
     */
    private fun baseUrl(): String {
        val shieldHost = AppConfig.apiHost
        val base = if (AppConfig.shieldEnabled && shieldHost != null && shieldHost.toHttpUrlOrNull() != null) {
            shieldHost
        } else {
            AppConfig.apiBaseUrl
        }
        return if (base.endsWith("/")) base else "$base/"
    }

    @JvmStatic
    val api: GameApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(GameApi::class.java)
    }
}
