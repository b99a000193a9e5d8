// STAND-IN for the shield SDK the app maps its backend through, which is not available here. It
// does what such an SDK does for the app: it maps a local port on 127.0.0.1 to a target host:port
// (here a plain TCP forwarder), under a key that selects the shield.
package shield;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link #init(String)} selects the shield by its key; {@link #getLocalPort(String)} then maps a
 * local port to a target. A key that is empty is refused. A target that does not answer a TCP
 * connection is refused (-1), also when it is already mapped. Mappings stay up until
 * {@link #stop()} or another key's init.
 */
public final class ShieldSdk {
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private static String activeKey;
    private static final Map<String, Forwarder> forwarders = new HashMap<>();

    private ShieldSdk() {
    }

    /** Starts the shield with this key; true when the key is usable. */
    public static synchronized boolean init(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (!key.equals(activeKey)) {
            stop();
            activeKey = key;
        }
        return true;
    }

    /**
     * The local port on 127.0.0.1 that reaches {@code target} ("host:port"), or -1 when the shield
     * is not started, the target is malformed or it does not answer.
     */
    public static synchronized int getLocalPort(String target) {
        if (activeKey == null || target == null) {
            return -1;
        }
        int colon = target.lastIndexOf(':');
        if (colon <= 0) {
            return -1;
        }
        String host = target.substring(0, colon);
        int port;
        try {
            port = Integer.parseInt(target.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
        } catch (IOException e) {
            return -1;
        }
        Forwarder existing = forwarders.get(target);
        if (existing != null && existing.isAlive()) {
            return existing.localPort();
        }
        try {
            Forwarder forwarder = new Forwarder(host, port);
            forwarder.start();
            forwarders.put(target, forwarder);
            return forwarder.localPort();
        } catch (IOException e) {
            return -1;
        }
    }

    /** Stops the shield and closes every mapped port. */
    public static synchronized void stop() {
        for (Forwarder forwarder : forwarders.values()) {
            forwarder.close();
        }
        forwarders.clear();
        activeKey = null;
    }

    /** Accepts on a free local port and pipes each connection to the target both ways. */
    private static final class Forwarder extends Thread {
        private final String host;
        private final int port;
        private final ServerSocket server;

        Forwarder(String host, int port) throws IOException {
            super("shield-forwarder-" + host + ":" + port);
            setDaemon(true);
            this.host = host;
            this.port = port;
            this.server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        }

        int localPort() {
            return server.getLocalPort();
        }

        @Override
        public void run() {
            while (!server.isClosed()) {
                Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    break;
                }
                Thread connector = new Thread(() -> connect(client), getName() + "-conn");
                connector.setDaemon(true);
                connector.start();
            }
        }

        private void connect(Socket client) {
            Socket upstream = new Socket();
            try {
                upstream.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            } catch (IOException e) {
                closeQuietly(client);
                closeQuietly(upstream);
                return;
            }
            java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger(2);
            pipe(client, upstream, open);
            pipe(upstream, client, open);
        }

        /** Copies one direction; a side's end of input half-closes the other; the last one closes both. */
        private void pipe(Socket from, Socket to, java.util.concurrent.atomic.AtomicInteger open) {
            Thread pump = new Thread(() -> {
                byte[] buffer = new byte[16 * 1024];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                    to.shutdownOutput();
                } catch (IOException e) {
                    // a broken side ends both directions
                    closeQuietly(from);
                    closeQuietly(to);
                }
                if (open.decrementAndGet() == 0) {
                    closeQuietly(from);
                    closeQuietly(to);
                }
            }, getName() + "-pipe");
            pump.setDaemon(true);
            pump.start();
        }

        void close() {
            closeQuietly(server);
        }

        private static void closeQuietly(java.io.Closeable closeable) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
