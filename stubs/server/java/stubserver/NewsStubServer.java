// The stand-in for the app's back end (test support, not part of the app). One JDK HTTP server and
// one HTTPS server on 127.0.0.1 answer every request the app sends to its placeholder hosts (the
// JVM's jdk.net.hosts.file maps them to 127.0.0.1; see ../../hosts), routed by path: the article
// API, the suggest search, push-token registration, images, screen tracking, crash logs, the
// user-content upload and the two web pages. Replies are computed from the Store.
package stubserver;

import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsStubServer {
    public static final String KEYSTORE_PASSWORD = "changeit", KEY_ALIAS = "stub";

    private final Store store;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    private NewsStubServer(Store store, HttpServer http, HttpsServer https, ExecutorService pool) {
        this.store = store;
        this.http = http;
        this.https = https;
        this.pool = pool;
    }

    /**
     * Starts the server on 127.0.0.1 (or -Dstub.address, the address the hosts file names). A port of 0 takes a free port (see httpPort/httpsPort); a
     * negative httpsPort starts no HTTPS server. The seed file may be null (no articles). The TLS
     * key store (ensureKeystore) exists when this returns.
     */
    public static NewsStubServer start(int httpPort, int httpsPort, Path seedFile) {
        try {
            String up = System.getProperty("stub.uploads");
            Path uploads = up != null ? Files.createDirectories(Path.of(up)) : Files.createTempDirectory("stub-uploads");
            Store store = new Store(seedFile, uploads);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "news-stub-server");
                t.setDaemon(true);
                return t;
            });
            InetAddress lo = InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1"));
            HttpsServer https = null;
            if (httpsPort >= 0) {
                https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(ensureKeystore())));
            }
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
            } catch (IOException e) {
                if (https != null) https.stop(0);
                throw e;
            }
            NewsStubServer s = new NewsStubServer(store, http, https, pool);
            for (HttpServer srv : https == null ? List.of(http) : List.of(http, https)) {
                srv.createContext("/", s::handle);
                srv.setExecutor(pool);
                srv.start();
            }
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: " + e.getMessage(), e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("stub server TLS: " + e, e);
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    /** The data store: the test API to add, edit and delete articles and to read what the app sent. */
    public Store store() { return store; }

    public int httpPort() { return http.getAddress().getPort(); }

    /** -1 when no HTTPS server runs. */
    public int httpsPort() { return https == null ? -1 : https.getAddress().getPort(); }

    /** Args: [seed file (default stubs/server/seed.txt)] [http port (80)] [https port (443)]. */
    public static void main(String[] args) throws InterruptedException {
        Path seed = Path.of(args.length > 0 ? args[0] : "stubs/server/seed.txt");
        NewsStubServer s = start(args.length > 1 ? Integer.parseInt(args[1]) : 80,
                args.length > 2 ? Integer.parseInt(args[2]) : 443, seed);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("news stub server: http " + s.httpPort() + ", https " + s.httpsPort() + ", "
                + s.store.articles().size() + " articles from " + seed);
        new CountDownLatch(1).await();
    }

    // ---- TLS --------------------------------------------------------------------------------

    /**
     * The key store of system property stub.keystore (default target/stub-tls.jks), made with
     * keytool when missing: JKS, password changeit, alias stub, RSA 2048, CN and SAN
     * www.news.example. The app JVM trusts it with -Djavax.net.ssl.trustStore=<same file>.
     */
    public static synchronized Path ensureKeystore() throws IOException {
        Path ks = Path.of(System.getProperty("stub.keystore", "target/stub-tls.jks")).toAbsolutePath();
        if (Files.isRegularFile(ks)) return ks;
        Files.createDirectories(ks.getParent());
        Path tmp = ks.resolveSibling(ks.getFileName() + "." + ProcessHandle.current().pid() + ".tmp");
        Files.deleteIfExists(tmp);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-keystore", tmp.toString(),
                "-storetype", "JKS", "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD,
                "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=www.news.example",
                "-ext", "SAN=dns:www.news.example", "-validity", "36500").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0 || !Files.isRegularFile(tmp)) throw new IOException("keytool failed: " + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
        try {
            Files.move(tmp, ks);
        } catch (FileAlreadyExistsException e) {
            Files.deleteIfExists(tmp); // another process made it first: use that one
        }
        return ks;
    }

    private static SSLContext sslContext(Path keystore) throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance(keystore.toFile(), KEYSTORE_PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- routing ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String host = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Host"), "");
            store.record("request", Store.map("method", method, "host", host, "uri", ex.getRequestURI().toString()));
            route(ex, method, path, Store.parseQuery(ex.getRequestURI().getRawQuery()), body);
        } catch (RuntimeException e) {
            try {
                json(ex, 500, Json.obj("rstatus", "error", "message", String.valueOf(e)));
            } catch (IOException | RuntimeException ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body)
            throws IOException {
        if (path.equals("/api/index.php") || path.equals("/api") || path.equals("/api/")) {
            api(ex, q);
        } else if (path.endsWith("/_suggest") || path.endsWith("/_suggest/")) {
            suggest(ex, body);
        } else if (((path.equals("/images") || path.equals("/images/")) && q.containsKey("type"))
                || path.equals("/track") || path.startsWith("/track/")) {
            Map<String, String> hit = Store.map("method", method, "path", path);
            hit.putAll(q);
            if (body.length > 0) hit.put("body", new String(body, StandardCharsets.UTF_8));
            store.record("tracking", hit);
            json(ex, 200, Json.obj("rstatus", "success"));
        } else if (path.startsWith("/images/") || path.equals("/images")) {
            send(ex, 200, "image/png", images.computeIfAbsent(path, NewsStubServer::png));
        } else if (path.endsWith("/app_crash_log.php")) {
            store.record("crash", q);
            json(ex, 200, Json.obj("rstatus", "success"));
        } else if (path.endsWith("/user_content.php") && method.equals("POST")) {
            upload(ex, body);
        } else if (path.endsWith("/shorten")) {
            json(ex, 200, Json.obj("id", q.getOrDefault("longUrl", ""), "longUrl", q.getOrDefault("longUrl", "")));
        } else if (path.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
        } else {
            json(ex, 404, Json.obj("rstatus", "error", "message", "no such path: " + path));
        }
    }

    private void api(HttpExchange ex, Map<String, String> q) throws IOException {
        switch (q.getOrDefault("module", "")) {
            case "newarticle", "pusharticle", "settings" -> json(ex, 200, store.articleReply(q));
            case "trending" -> json(ex, 200, "trend_list".equals(q.get("view")) ? store.trendList(q) : store.trendWords());
            case "feedback" -> {
                store.record("feedback", q);
                json(ex, 200, Json.obj("rstatus", "Success"));
            }
            case "login" -> {
                store.record("login", q);
                json(ex, 200, Json.obj("rstatus", "success", "message", "Login details saved"));
            }
            case "addtoken" -> {
                String udid = q.getOrDefault("udid", ""), token = q.getOrDefault("device_token", "");
                if (udid.isEmpty() || token.isEmpty()) {
                    json(ex, 200, Json.obj("rstatus", "failure", "message", "udid and device_token are required"));
                } else {
                    store.addToken(udid, token);
                    json(ex, 200, Json.obj("rstatus", "success"));
                }
            }
            default -> json(ex, 400, Json.obj("rstatus", "error", "message", "unknown module"));
        }
    }

    /** Elastic-style completion: {"<name>":{"text":..,"completion":{"size":n}}} gives {"<name>":[{"text":..,"options":[{"text":title}]}]}. */
    private void suggest(HttpExchange ex, byte[] body) throws IOException {
        Object req;
        try {
            req = Json.parse(new String(body, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            json(ex, 400, Json.obj("error", "bad JSON: " + e.getMessage()));
            return;
        }
        if (!(req instanceof Map<?, ?> m)) {
            json(ex, 400, Json.obj("error", "expected an object"));
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            if (!(e.getValue() instanceof Map<?, ?> s) || !(s.get("text") instanceof String text)) continue;
            int size = s.get("completion") instanceof Map<?, ?> c && c.get("size") instanceof Number n ? n.intValue() : 5;
            List<Object> options = new ArrayList<>();
            for (String t : store.suggest(text, size)) options.add(Json.obj("text", t, "score", 1.0));
            out.put(String.valueOf(e.getKey()), List.of(Json.obj("text", text, "offset", 0,
                    "length", text.length(), "options", options)));
        }
        json(ex, 200, out);
    }

    // ---- upload -----------------------------------------------------------------------------

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\""),
            FILE_NAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\""),
            BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = BOUNDARY.matcher(ct == null ? "" : ct);
        if (ct == null || !ct.toLowerCase().startsWith("multipart/") || !b.find()) {
            json(ex, 400, Json.obj("rstatus", "error", "message", "multipart body expected"));
            return;
        }
        byte[] delim = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        List<Store.FilePart> files = new ArrayList<>();
        int n = uploadCount.incrementAndGet();
        // The body starts with "--boundary" (no CRLF before it): search from a virtual CRLF.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String name = null, fileName = null, type = "text/plain";
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String low = h.toLowerCase();
                if (low.startsWith("content-disposition:")) {
                    Matcher nm = NAME.matcher(h.substring(20)), fm = FILE_NAME.matcher(h);
                    if (nm.find()) name = nm.group(1);
                    if (fm.find()) fileName = fm.group(1);
                } else if (low.startsWith("content-type:")) {
                    type = h.substring(13).trim();
                }
            }
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null && fileName == null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else if (name != null) {
                String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                Path saved = store.uploadDir().resolve(n + "-" + name + "-" + safe);
                Files.write(saved, data);
                files.add(new Store.FilePart(name, fileName, type, data.length, saved));
            }
            pos = next + 2;
        }
        store.addUpload(new Store.Upload(fields, files));
        json(ex, 200, Json.obj("rstatus", "success", "message", "Content received", "files", files.size()));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- images and pages -------------------------------------------------------------------

    private static final int[] PALETTE = {0x1E88E5, 0x43A047, 0xE53935, 0xFB8C00, 0x8E24AA, 0x00897B, 0x3949AB, 0x6D4C41};

    /** A 480x270 PNG in one colour picked by the path, whatever the name's extension. */
    private static byte[] png(String path) {
        int rgb = PALETTE[Math.floorMod(path.hashCode(), PALETTE.length)];
        BufferedImage img = new BufferedImage(480, 270, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String page(String path) {
        String title = "News", text = "This page is served by the stand-in news server.";
        if (path.contains("privacy")) {
            title = "Privacy Policy";
            text = "We keep only what you send us: feedback, your push token and the content you post.";
        } else if (path.contains("terms")) {
            title = "Terms and Conditions";
            text = "Content you post must be your own. We may edit or decline it.";
        } else {
            Matcher m = Pattern.compile("/news/(\\d+)\\.html$").matcher(path);
            Map<String, String> a = m.find() ? store.article(Integer.parseInt(m.group(1))) : null;
            if (a != null) {
                title = a.get("article_title");
                text = a.get("adesc");
            }
        }
        title = escape(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + escape(text) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- replies ----------------------------------------------------------------------------

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) ex.getResponseBody().write(data);
    }
}
