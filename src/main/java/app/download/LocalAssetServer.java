/*
 * Serves a directory of web files over HTTP, bound to 127.0.0.1. serve maps the request URI to a
 * canonical file under rootDir, rejects paths that resolve outside it, and falls back to
 * index.html for missing non-asset paths. It picks the content type with mimeTypeFor and hands
 * requests with a Range header to serveRange, which sends the requested byte slice.
 */
package app.download;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.Locale;

public final class LocalAssetServer extends NanoHTTPD {
    /**
     * Every request path is resolved against this directory and then canonicalized before it is
     * served.
     */
    public final File rootDir;

    public LocalAssetServer(int port, File file) {
        // Binding to the loopback address means only connections from the same device reach the
        // server.
        super("127.0.0.1", port);
        this.rootDir = file;
    }

    /**
     * Answers 206 with Content-Range, 416 when the range starts past the file's end, or 403 if the
     * file cannot be opened.
     */
    public static NanoHTTPD.Response serveRange(File file, String mimeType, String rangeHeader) {
        long startByte = 0;
        long rangeLen = 0;
        long endByte = -1;
        long suffixLen = -1;
        NanoHTTPD.Response responseObj = null;
        java.io.FileInputStream fileStream = null;

        // Parses "bytes=start-end"; a missing or unparsable end means the last byte of the file.
        try {
            // Drops the first six characters, which are "bytes=" in a well-formed header. The unit
            // text itself is not checked.
            String lowerRangeStr = rangeHeader.substring(6);

            int dashIndex = lowerRangeStr.indexOf('-');
            // "bytes=-N" asks for the last N bytes. Without a dash, start stays 0 and end stays -1,
            // so the whole file is sent.
            if (dashIndex == 0) {
                // If the suffix does not parse, the outer catch leaves suffixLen at -1 and start
                // at 0, so the whole file is sent as a 206.
                suffixLen = Long.parseLong(lowerRangeStr.substring(1));
            } else if (dashIndex > 0) {
                String startStr = lowerRangeStr.substring(0, dashIndex);
                // If the start does not parse, the outer catch keeps start 0 and end -1, which
                // also sends the whole file.
                startByte = Long.parseLong(startStr);
                int endIndex = dashIndex + 1;
                try {
                    String endStr = lowerRangeStr.substring(endIndex);
                    if (endStr.length() > 0) {
                        endByte = Long.parseLong(endStr);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (NumberFormatException ignored2) {
        }

        long fileLen = file.length();
        if (suffixLen >= 0) {
            startByte = Math.max(0, fileLen - suffixLen);
        }
        if (startByte >= fileLen) {
            responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
            responseObj.addHeader("Content-Range", "bytes */" + fileLen);
            return responseObj;
        }
        if (endByte < 0 || endByte >= fileLen) {
            // An end past the file, such as 5000 for a 1000-byte file, is clamped to the last
            // byte, 999.
            endByte = fileLen - 1;
        }
        rangeLen = endByte - startByte + 1;

        try {
            fileStream = new java.io.FileInputStream(file);
            // skip moves the stream to startByte, so the fixed-length body reads rangeLen bytes
            // from there.
            fileStream.skip(startByte);
            responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mimeType, fileStream, rangeLen);
            responseObj.addHeader("Content-Length", String.valueOf(rangeLen));
            responseObj.addHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + fileLen);
            responseObj.addHeader("Accept-Ranges", "bytes");
            return responseObj;
        } catch (java.io.IOException ignored3) {
            // A failure to open or skip the file becomes a plain 403 without the Content-Range
            // headers.
            responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, "text/plain", "Cannot read file");
            return responseObj;
        }
    }

    /**
     * The extension is lowercased with Locale.ROOT, so "PNG" maps the same way on every device
     * locale. The platform MimeTypeMap is asked first; the table below covers only extensions it
     * does not know, and anything else becomes application/octet-stream.
     */
    public static String mimeTypeFor(String str) {
        java.util.Locale locale = Locale.ROOT;
        String lower = str.toLowerCase(locale);
        android.webkit.MimeTypeMap singleton = android.webkit.MimeTypeMap.getSingleton();
        String mimeType = singleton.getMimeTypeFromExtension(lower);
        if (mimeType != null) {
            return mimeType;
        }
        switch (lower) {
            case "htm":
            case "html":
                return "text/html";
            case "css":
                return "text/css";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "svg":
                return "image/svg+xml";
            case "gif":
                return "image/gif";
            case "js":
                return "application/javascript";
            case "json":
                return "application/json";
            case "mp3":
                return "audio/mpeg";
            case "mp4":
                return "video/mp4";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            default:
                return "application/octet-stream";
        }
    }

    @Override // fi.iki.elonen.NanoHTTPD
    public final NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        File rootDirectory = this.rootDir;
        String uri = session.getUri();
        String route = "/index.html";

        // Both "/" and an empty URI serve index.html.
        if ("/".equals(uri)) {
            uri = route;
        } else {
            if (uri.length() == 0) {
                uri = route;
            }
        }
        try {
            // Canonicalizing resolves ".." segments and symlinks before the containment check. For
            // example, "/../secret" resolves above the root and receives a 403.
            File requestedFile = new File(rootDirectory, uri).getCanonicalFile();
            String canonicalRequestPath = requestedFile.getPath();
            String canonicalRoot = rootDirectory.getCanonicalPath();
            // Only the root itself or paths below it may be served.
            String rootPrefix = canonicalRoot.endsWith(File.separator) ? canonicalRoot : canonicalRoot + File.separator;
            // Appending the separator keeps a sibling such as "www2" from passing the prefix test
            // for a root named "www".
            if (!canonicalRequestPath.equals(canonicalRoot) && !canonicalRequestPath.startsWith(rootPrefix)) {
                app.log.AppLogger.warn("H5LocalServer: 拦截到非法路径穿越尝试 -> ".concat(uri));
                NanoHTTPD.Response responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, "text/plain", "403 Forbidden");
                return responseObj;
            }

            // Requests with a non-HTML extension are assets and get no index.html fallback.
            boolean isAssetRequest = false;
            // Any dot in the URI counts, including one in a directory name. "/js/app.js" missing
            // gives a 404, while "/shop/cart" missing falls back to index.html.
            if (uri.contains(".") && !uri.endsWith(".html") && !uri.endsWith(".htm")) {
                isAssetRequest = true;
            }

            // Directories are never listed: a directory path, like a missing page, is served as
            // index.html.
            if (!requestedFile.exists() || requestedFile.isDirectory()) {
                if (isAssetRequest) {
                    NanoHTTPD.Response responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "404 Asset Not Found");
                    return responseObj;
                }
                // The fallback is resolved from the root again, so index.html is always taken from
                // rootDir itself.
                requestedFile = (new File(rootDirectory, route)).getCanonicalFile();
            }

            if (!requestedFile.exists()) {
                NanoHTTPD.Response responseObj = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "404 Index Not Found");
                return responseObj;
            }


            String mimeType = mimeTypeFor(kotlin.io.FilesKt.getExtension(requestedFile));
            // NanoHTTPD stores request header names in lowercase, so the lookup uses "range".
            String rangeValue = session.getHeaders().get("range");
            NanoHTTPD.Response response;
            if (rangeValue != null) {
                response = serveRange(requestedFile, mimeType, rangeValue);
            } else {
                java.io.FileInputStream stream = new java.io.FileInputStream(requestedFile);
                long fileSize = requestedFile.length();
                response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mimeType, stream, fileSize);
            }
            // Only the 200 and range (206, 416) responses get this header. The 403, 404 and 500 do
            // not.
            response.addHeader("Access-Control-Allow-Origin", "*");
            return response;
        } catch (Exception e) {
            app.log.AppLogger.error(e, "H5LocalServer 处理异常");
            NanoHTTPD.Response errorResponse = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", "500 Internal Error");
            return errorResponse;
        }
    }
}
