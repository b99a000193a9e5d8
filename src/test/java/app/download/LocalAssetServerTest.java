/*
 * Checks LocalAssetServer end to end. setUp builds a temporary site holding an index page, a
 * ten-byte script and a file just outside the site root, then starts the server. Each test sends
 * raw HTTP requests over a socket and inspects the status line, headers and body text. tearDown
 * stops the server after every test.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import fi.iki.elonen.NanoHTTPD;

/** The local asset server's rules, over real HTTP on 127.0.0.1. */
public class LocalAssetServerTest {
    private File root;
    private LocalAssetServer server;

    @Before
    public void setUp() throws Exception {
        File parent = Files.createTempDirectory("h5").toFile();
        root = new File(parent, "site");
        root.mkdirs();
        Files.write(new File(root, "index.html").toPath(), "<html>index</html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "app.js").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        // secret.txt sits beside the site folder, not inside it, so a request that climbs out of
        // the root can be detected.
        Files.write(new File(parent, "secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, which get reads back through getListeningPort.
        server = new LocalAssetServer(0, root);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends one raw request (so the path reaches the server as written) and returns the whole answer. */
    private String get(String path, String extraHeader) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.getListeningPort())) {
            OutputStream out = socket.getOutputStream();
            // Connection: close makes the server end the stream after one answer, so the read loop
            // below stops at end of input.
            out.write(("GET " + path + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n" + extraHeader + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            return answer.toString("UTF-8");
        }
    }

    @Test
    public void servesFilesAndFallsBackToIndexForRoutes() throws Exception {
        String js = get("/app.js", "");
        assertTrue(js.startsWith("HTTP/1.1 200"));
        assertTrue(js.contains("application/javascript"));
        assertTrue(js.endsWith("0123456789"));
        assertTrue(get("/", "").endsWith("<html>index</html>"));
        // An unknown path without a file extension, like a page route, is answered with
        // index.html, while the unknown /missing.js in the next test gets 404.
        assertTrue(get("/user/settings", "").endsWith("<html>index</html>"));
    }

    @Test
    public void missingAssetIs404AndEscapeIs403() throws Exception {
        assertTrue(get("/missing.js", "").startsWith("HTTP/1.1 404"));
        assertTrue(get("/../secret.txt", "").startsWith("HTTP/1.1 403"));
    }

    @Test
    public void rangeRequestGetsPartialContent() throws Exception {
        // The range 2-5 is inclusive: four of the ten bytes, "2345", with the total size 10 after
        // the slash.
        String partial = get("/app.js", "Range: bytes=2-5\r\n");
        assertTrue(partial.startsWith("HTTP/1.1 206"));
        assertTrue(partial.contains("Content-Range: bytes 2-5/10"));
        assertTrue(partial.endsWith("2345"));
        // An open-ended range runs to the last byte: 7- on ten bytes becomes 7-9, the last three
        // characters of the answer.
        String open = get("/app.js", "Range: bytes=7-\r\n");
        assertTrue(open.contains("Content-Range: bytes 7-9/10"));
        assertEquals("789", open.substring(open.length() - 3));
    }
}
