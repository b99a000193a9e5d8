// STAND-IN for the app's backend, which can't be had here: one NanoHTTPD server on 127.0.0.1 that does
// the backend's work from its own state (the H5 front-end and its bundle, the API the app calls, an S3
// POST-policy receiver, the attribution service the ChengZi stand-in asks, an echo of any request for the
// page's proxied requests). Tests and ./start run it.
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

public final class BackendStandIn extends NanoHTTPD {
    /** The one bucket its S3 receiver stands for. */
    private static final String BUCKET = "stand-in-bucket";

    /** The H5 front-end's current version, the folder its bundle is zipped from, and whether it is served. */
    public volatile String h5Version = "1.0.0";
    public volatile File h5Folder;
    public volatile boolean bundleAvailable = true;
    /** Extra bundle addresses listed before the stand-in's own (e.g. a dead one, to try failover). */
    public final List<String> extraBundleUrls = new CopyOnWriteArrayList<>();
    /** Background tasks handed out by task/random, and the ids reported done by task/report. */
    public final List<Long> tasks = new CopyOnWriteArrayList<>();
    public final List<Long> reportedTasks = new CopyOnWriteArrayList<>();
    /** Files received by upload/file (and the type each came with), materials saved, objects stored by the S3 receiver. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final Map<String, String> uploadTypes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> materials = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> s3Objects = new ConcurrentHashMap<>();
    /** How long the upload credentials it issues stay valid, in seconds. */
    public volatile long credentialSeconds = 3600;
    /** The message exitGame answers with, whether game/exit is up (503 when not); the game ids that exited. */
    public volatile String exitMessage = "";
    public volatile boolean exitAvailable = true;
    public final List<Long> exitedGames = new CopyOnWriteArrayList<>();
    /** Attribution recorded per package name: {"channel": ..., "data": {...}}. */
    public final Map<String, JSONObject> attributions = new ConcurrentHashMap<>();
    /** The access log: each request as received (the path as sent, the headers with lower-case names). */
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** Paths (without the version prefix) that are down for their next N requests: HTTP 503. */
    public final Map<String, Integer> outages = new ConcurrentHashMap<>();
    /** Paths the backend answers with a notice for the user: code 2001, the notice as msg. */
    public final Map<String, String> notices = new ConcurrentHashMap<>();
    /** Paths whose requests, once read, are held until the latch opens (a slow server), at most 20 s. */
    public final Map<String, CountDownLatch> holds = new ConcurrentHashMap<>();

    private final Map<String, String> issuedSecrets = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public BackendStandIn(File h5Folder) throws IOException {
        super("127.0.0.1", 0);
        this.h5Folder = h5Folder;
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** How many upload credentials it has issued so far. */
    public int credentialsIssued() {
        return issuedSecrets.size();
    }

    /** Records the attribution the service answers for an app package. */
    public void recordAttribution(String packageName, String channel, JSONObject data) throws Exception {
        attributions.put(packageName, new JSONObject().put("channel", channel).put("data", data));
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String path = session.getUri();
            received.add(new Received(path, new HashMap<>(session.getHeaders())));
            // Without the shield the app's API paths carry the version prefix "/api".
            if (path.startsWith("/api/")) path = path.substring(4);
            if (path.equals("/echo")) return json(echo(session));
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) session.parseBody(files);
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
                params.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
            }
            if (takeOutage(path)) {
                return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "down");
            }
            if (notices.containsKey(path)) {
                return json(new JSONObject().put("code", 2001).put("msg", notices.get(path)));
            }
            CountDownLatch hold = holds.get(path);
            if (hold != null) hold.await(20, TimeUnit.SECONDS);
            switch (path) {
                case "/h5/manifest": return json(manifest());
                case "/upload/sts": return ok(issueCredentials(params.get("type")));
                case "/material/save": materials.add(params); return ok(null);
                case "/upload/file": return ok(storeUpload(params, files));
                case "/task/random": return ok(taskList());
                case "/task/report": reportedTasks.add(Long.parseLong(params.get("taskId"))); return ok(null);
                case "/game/exit":
                    if (!exitAvailable) return newFixedLengthResponse(Response.Status.SERVICE_UNAVAILABLE, "text/plain", "exit unavailable");
                    exitedGames.add(Long.parseLong(params.get("gameId")));
                    return json(new JSONObject().put("code", 0).put("msg", "").put("message", exitMessage));
                case "/s3": return receiveS3(params, files);
                case "/attribution": {
                    JSONObject recorded = attributions.get(String.valueOf(params.get("pkg")));
                    return recorded == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no attribution")
                            : json(recorded);
                }
                default:
                    if (path.startsWith("/h5/bundle/") && bundleAvailable) {
                        byte[] zip = bundleZip();
                        return newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(zip), zip.length);
                    }
                    if (path.startsWith("/files/") && uploads.containsKey(path.substring(7))) {
                        byte[] bytes = uploads.get(path.substring(7));
                        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(bytes), bytes.length);
                    }
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e));
        }
    }

    private synchronized boolean takeOutage(String path) {
        Integer left = outages.get(path);
        if (left == null || left <= 0) return false;
        outages.put(path, left - 1);
        return true;
    }

    /** The request as received: method, query parameters, headers (names in lower case) and body. */
    private static JSONObject echo(IHTTPSession session) throws Exception {
        String length = session.getHeaders().get("content-length");
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
        new DataInputStream(session.getInputStream()).readFully(body);
        JSONObject query = new JSONObject();
        for (Map.Entry<String, List<String>> entry : session.getParameters().entrySet()) {
            query.put(entry.getKey(), entry.getValue().isEmpty() ? "" : entry.getValue().get(0));
        }
        return new JSONObject().put("method", session.getMethod().name()).put("query", query)
                .put("headers", new JSONObject(session.getHeaders())).put("body", new String(body, StandardCharsets.UTF_8));
    }

    private JSONObject manifest() throws Exception {
        JSONArray urls = new JSONArray();
        for (String url : extraBundleUrls) urls.put(url);
        urls.put(baseUrl() + "/h5/bundle/" + h5Version + ".zip");
        return new JSONObject().put("version", h5Version).put("urls", urls);
    }

    /** The H5 folder as a zip, index.html at its root. */
    public byte[] bundleZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] entries = h5Folder.listFiles();
            if (entries != null) {
                for (File file : entries) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        return bytes.toByteArray();
    }

    private JSONObject issueCredentials(String type) throws Exception {
        String accessKeyId = "AK" + Long.toHexString(random.nextLong());
        String secret = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        issuedSecrets.put(accessKeyId, secret);
        return new JSONObject().put("bucket", BUCKET).put("region", "us-east-1")
                .put("prefix", "material/" + type).put("accessKeyId", accessKeyId)
                .put("secretAccessKey", secret).put("sessionToken", "token-" + accessKeyId)
                .put("expiration", System.currentTimeMillis() / 1000 + credentialSeconds);
    }

    private JSONObject storeUpload(Map<String, String> params, Map<String, String> files) throws Exception {
        String name = System.currentTimeMillis() + "_" + params.get("file");
        uploads.put(name, part(files, "file"));
        // A part sent with a content type (as the app sends "type") arrives as a file, like the file itself.
        uploadTypes.put(name, files.containsKey("type") ? new String(part(files, "type"), StandardCharsets.UTF_8)
                : String.valueOf(params.get("type")));
        return new JSONObject().put("url", baseUrl() + "/files/" + name).put("fileName", name);
    }

    private JSONArray taskList() throws Exception {
        JSONArray list = new JSONArray();
        for (Long id : tasks) list.put(new JSONObject().put("taskId", id));
        return list;
    }

    /**
     * An S3 POST-policy upload: the policy, credential, session token, date and signature must match what
     * was issued, and, as S3 requires, every form field but the policy, signature and file is a condition.
     */
    private Response receiveS3(Map<String, String> params, Map<String, String> files) throws Exception {
        String policy = findParam(params, "Policy");
        String credential = findParam(params, "X-Amz-Credential");
        String[] scope = credential == null ? new String[0] : credential.split("/");
        String secret = scope.length == 5 ? issuedSecrets.get(scope[0]) : null;
        if (policy == null || secret == null || !"AWS4-HMAC-SHA256".equals(findParam(params, "X-Amz-Algorithm"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "InvalidAccessKeyId");
        }
        if (!("token-" + scope[0]).equals(findParam(params, "x-amz-security-token"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "InvalidToken");
        }
        byte[] key = hmac(("AWS4" + secret).getBytes(StandardCharsets.UTF_8), scope[1]);
        key = hmac(key, scope[2]);
        key = hmac(key, scope[3]);
        key = hmac(key, scope[4]);
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac(key, policy)) hex.append(String.format("%02x", b));
        if (!hex.toString().equals(findParam(params, "X-Amz-Signature"))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "SignatureDoesNotMatch");
        }
        JSONObject decoded = new JSONObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (format.parse(decoded.getString("expiration")).before(new Date())) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Policy expired");
        }
        JSONArray conditions = decoded.getJSONArray("conditions");
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String name = condition.keys().next();
            String field = name.equals("bucket") ? BUCKET : findParam(params, name);
            if (!condition.getString(name).equals(field)) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Policy condition failed: " + name);
            }
            checked.add(name.toLowerCase(Locale.ROOT));
        }
        for (String field : params.keySet()) {
            String lower = field.toLowerCase(Locale.ROOT);
            if (!lower.equals("policy") && !lower.equals("x-amz-signature") && !lower.equals("file")
                    && !checked.contains(lower)) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Extra input fields: " + field);
            }
        }
        String date = findParam(params, "X-Amz-Date");
        if (!checked.contains("key") || date == null || !scope[1].equals(date.substring(0, 8))) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Bad request date or key");
        }
        s3Objects.put(findParam(params, "key"), part(files, "file"));
        return newFixedLengthResponse(Response.Status.OK, "text/plain", "");
    }

    /** The bytes of a part NanoHTTPD kept as a file (an empty part has no file: its path is ""). */
    private static byte[] part(Map<String, String> files, String name) throws IOException {
        String path = files.get(name);
        if (path == null) throw new IOException("no part " + name);
        return path.isEmpty() ? new byte[0] : Files.readAllBytes(new File(path).toPath());
    }

    private static String findParam(Map<String, String> params, String name) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue();
        }
        return null;
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** One request as the backend received it. */
    public static final class Received {
        public final String path;
        public final Map<String, String> headers;

        Received(String path, Map<String, String> headers) {
            this.path = path;
            this.headers = headers;
        }
    }

    private static Response ok(Object data) throws Exception {
        JSONObject body = new JSONObject().put("code", 0).put("msg", "");
        if (data != null) body.put("data", data);
        return json(body);
    }

    private static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }
}
