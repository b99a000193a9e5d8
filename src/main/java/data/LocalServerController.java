package data;

import java.io.File;
import java.io.IOException;

import app.download.LocalAssetServer;
import app.download.ServerStarter;
import app.insets.AppPrefs;
import app.log.AppLogger;
import fi.iki.elonen.NanoHTTPD;

/** The running local server of the H5 bundle; it and {@link ServerStarter#baseUrl} change together. */
public final class LocalServerController {
    /** The running server, or null. */
    public static volatile NanoHTTPD server;

    private LocalServerController() {
    }

    /**
     * Serves {@code rootPath} on 127.0.0.1:{@code port} (0: a free port), in place of the running
     * server, and sets {@link ServerStarter#baseUrl}. Throws when the port cannot be bound.
     */
    public static synchronized NanoHTTPD start(String rootPath, int port) throws IOException {
        NanoHTTPD old = server;
        if (old != null) {
            old.stop();
            server = null;
        }
        LocalAssetServer next = new LocalAssetServer(port, new File(rootPath));
        // daemon threads: the server never keeps the process alive on its own
        next.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        server = next;
        ServerStarter.baseUrl = "http://127.0.0.1:" + next.getListeningPort() + "/";
        return next;
    }

    /**
     * Starts the server again on the saved port ({@code local_server_port}), so the page's address
     * stays valid, after it stopped or the process was restored.
     */
    public static void restart(String rootPath) {
        int port = AppPrefs.getPrefs().getInt("local_server_port", 0);
        try {
            NanoHTTPD restarted = start(rootPath, port);
            AppLogger.info("LocalServer 静默重启成功，端口 " + restarted.getListeningPort());
        } catch (IOException e) {
            AppLogger.error(e, "LocalServer 静默重启失败，端口 " + port);
        }
    }
}
