// STAND-IN for the ChengZi attribution SDK (com.chengzi.api), which is not available here. Only the
// members the app calls exist; they are written from the app's calls, not from the real SDK.
package com.chengzi.api;

import android.content.Context;

import com.chengzi.api.listener.AppInstallAdapter;
import com.chengzi.api.model.AppData;
import com.chengzi.api.model.Error;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The attribution SDK: it asks its attribution service which channel this install came from.
 *
 * <p>The service's address is the SDK's own setting, {@link #endpoint} (default: the Java system
 * property {@code chengzi.endpoint}, else empty; empty means no service, and every request fails).
 * Request: {@code GET <endpoint>?pkg=<package name>}.
 * Reply (HTTP 200): {@code {"channel": "<channel>", "data": {...}}}, where data is an object (or
 * its JSON text) with the channel's parameters. Anything else is reported as an {@link Error}.
 */
public final class ChengZi {
    /** The attribution service's address. */
    public static volatile String endpoint = System.getProperty("chengzi.endpoint", "");

    private static volatile Context appContext;

    private ChengZi() {
    }

    /** Keeps the application context; requests before this fail. */
    public static void preInit(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Fetches this install's attribution on a worker thread and reports it to the adapter there
     * (see {@link AppInstallAdapter}). The request gives up after {@code timeoutSeconds}.
     */
    public static void getInstall(AppInstallAdapter adapter, int timeoutSeconds) {
        Thread worker = new Thread(() -> {
            AppData data = null;
            Error error;
            try {
                data = fetch(timeoutSeconds);
                error = null;
            } catch (RequestError e) {
                error = new Error(e.code, e.getMessage());
            } catch (Exception e) {
                error = new Error(-1, String.valueOf(e));
            }
            adapter.onInstallFinish(data, error);
        }, "ChengZi-install");
        worker.setDaemon(true);
        worker.start();
    }

    private static AppData fetch(int timeoutSeconds) throws Exception {
        Context context = appContext;
        if (context == null) {
            throw new RequestError(-2, "ChengZi is not initialised: call preInit first");
        }
        String base = endpoint;
        if (base == null || base.isEmpty()) {
            throw new RequestError(-3, "no attribution endpoint configured");
        }
        String query = "pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
        URL url = new URL(base + (base.contains("?") ? "&" : "?") + query);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int timeoutMillis = Math.max(1, timeoutSeconds) * 1000;
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RequestError(status, "attribution service answered HTTP " + status);
            }
            JSONObject reply = new JSONObject(readAll(connection.getInputStream()));
            Object payload = reply.opt("data");
            String dataText = payload == null || payload == JSONObject.NULL ? null : payload.toString();
            return new AppData(reply.optString("channel", ""), dataText);
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static final class RequestError extends Exception {
        final int code;

        RequestError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
