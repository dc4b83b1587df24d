package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the servers the app and the Gallevo SDK call (the app's base API, its other
 * first-party hosts, the Retrofit endpoints, the SDK's licence, upload and GIS/model services) and
 * for the third-party services the code names (geocoding, the ad server, the chart images).
 * Plain JDK, in memory, on 127.0.0.1: https on 443 and http on 80. The code's URLs stay as written;
 * the hosts file beside this folder (-Djdk.net.hosts.file) points their host names here and a trust
 * store (-Djavax.net.ssl.trustStore) trusts this server's self-signed certificate.
 *
 * <p>When 443 is taken (another build on the same machine), it listens on a free port and serves
 * the same names through a CONNECT proxy that it sets as https.proxyHost/https.proxyPort.
 *
 * <p>Stand-alone: {@code java -cp target/test-classes localserver.LocalServer [--port 443]
 * [--keystore target/net/backend.p12] [--storepass changeit]}.
 */
public final class LocalServer {
    /** Where the running server puts itself among the system properties (shared by every class loader). */
    static final String KEY = "localserver.instance";

    private final AppBackend app = new AppBackend();
    private final SdkBackend sdk = new SdkBackend();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "local-server");
        t.setDaemon(true);
        return t;
    });
    private HttpsServer https;
    private HttpServer http;
    private ServerSocket proxy;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** A request as the handlers see it: its parts, and its parameters from the query and the body. */
    static final class Req {
        String method;
        String host;
        String path;
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        /** The parsed JSON body (object or array), or null. */
        Object json;
        /** Query parameters, then the fields of a JSON-object or form body. */
        Map<String, Object> p = new LinkedHashMap<>();

        String s(String k) {
            Object v = p.get(k);
            return v == null ? null : v.toString();
        }

        long l(String k, long dflt) {
            Object v = p.get(k);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            try {
                return v == null ? dflt : (long) Double.parseDouble(v.toString().trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        double d(String k, double dflt) {
            Object v = p.get(k);
            if (v instanceof Number) {
                return ((Number) v).doubleValue();
            }
            try {
                return v == null ? dflt : Double.parseDouble(v.toString().trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    /** An answer: status, content type, bytes (and any other headers). */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, Object value) {
            return new Resp(status, "application/json; charset=utf-8",
                    Json.write(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- what a test may call (plain methods; never reachable over HTTP) ----

    /** Grants or takes back premium for a user, as a paid membership would (his referrer earns a commission). */
    public void setPremium(int userId, boolean premium) {
        app.setPremium(userId, premium);
    }

    /** Sets a user's trial expiration date (yyyy-MM-dd). */
    public void setTrialExpiration(int userId, String date) {
        app.setTrialExpiration(userId, date);
    }

    /** Whether the Pro Tools config offers a user the insurance section (it does unless set). */
    public void setGeicoSection(int userId, boolean shown) {
        app.setGeicoSection(userId, shown);
    }

    /** The platforms a user last reported driving for (comma-joined), as the heatmap service keeps them. */
    public String services(int userId) {
        return app.services(userId);
    }

    /** An object kept by the S3 stand-in ("bucket/key"), or null. */
    public byte[] object(String key) {
        return app.object(key);
    }

    /** Publishes a news (3) or story (4) post of the companion app; returns its id. */
    public int publish(int userId, int channel, String content) {
        return app.publish(userId, channel, content);
    }

    /** Publishes a newer app version (the update check's answer), forced or not. */
    public void setLatestAndroid(int version, boolean forced) {
        app.setLatestAndroid(version, forced);
    }

    /** A user's stored trips (deleted ones marked "deleted"), as the server keeps them. */
    public List<Map<String, Object>> trips(int userId) {
        return app.trips(userId);
    }

    /** "METHOD host/path" of every request answered so far, in order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The bodies the SDK's upload endpoints kept, for paths that start with pathPrefix. */
    public List<byte[]> uploads(String pathPrefix) {
        return sdk.uploads(pathPrefix);
    }

    /**
     * Calls one of the methods above on the running server from any class loader (a Robolectric
     * sandbox loads its own copy of this class, so it reaches the listener's server this way).
     */
    public static Object call(String method, Object... args) throws Exception {
        Object server = System.getProperties().get(KEY);
        if (server == null) {
            throw new IllegalStateException("no local server running");
        }
        for (java.lang.reflect.Method m : server.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(server, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    // ---- start / stop ----

    /**
     * Under Robolectric Conscrypt stands first among the providers, and the JDK's TLS tables, built
     * once on first use, then break for the whole JVM (Conscrypt refuses the binary EC curves). So
     * build them once with the providers before SUN taken out, then put those back.
     */
    private static synchronized void initJdkTls() throws Exception {
        List<Provider> before = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if ("SUN".equals(p.getName())) {
                break;
            }
            before.add(p);
        }
        before.forEach(p -> Security.removeProvider(p.getName()));
        try {
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(new javax.net.ssl.KeyManager[0], new javax.net.ssl.TrustManager[0], null);
            ctx.createSSLEngine();
        } finally {
            for (int i = 0; i < before.size(); i++) {
                Security.insertProviderAt(before.get(i), i + 1);
            }
        }
    }

    /** Starts https on port (0 = any) and http on 80, with the key store's certificate. */
    public static LocalServer start(int port, Path keystore, char[] password) throws Exception {
        initJdkTls();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);

        LocalServer s = new LocalServer();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        try {
            s.https = HttpsServer.create(new InetSocketAddress(lo, port), 50);
        } catch (BindException e) {
            s.https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
            s.startProxy(lo);
        }
        s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.https.createContext("/", s::handle);
        s.https.setExecutor(s.pool);
        s.https.start();
        try {
            s.http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
            s.http.createContext("/", s::handle);
            s.http.setExecutor(s.pool);
            s.http.start();
        } catch (BindException e) {
            s.http = null; // the http-only chart service is then not served
        }
        System.getProperties().put(KEY, s);
        return s;
    }

    /** Starts with the settings the build passes (localserver.port, .keystore, .storepass). */
    public static LocalServer startDefault() throws Exception {
        return start(Integer.getInteger("localserver.port", 443),
                Paths.get(System.getProperty("localserver.keystore", "target/net/backend.p12")),
                System.getProperty("localserver.storepass", "changeit").toCharArray());
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public void stop() {
        System.getProperties().remove(KEY, this);
        https.stop(0);
        if (http != null) {
            http.stop(0);
        }
        try {
            if (proxy != null) {
                proxy.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    /** A CONNECT proxy that tunnels every CONNECT to the https port; set as the JVM's https proxy. */
    private void startProxy(InetAddress lo) throws IOException {
        proxy = new ServerSocket(0, 50, lo);
        Thread acceptor = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket c = proxy.accept();
                    pool.execute(() -> tunnel(c));
                } catch (IOException e) {
                    // closed
                }
            }
        }, "local-server-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), port())) {
            InputStream in = c.getInputStream();
            int state = 0;
            while (state < 4) { // skip the request head up to the empty line
                int b = in.read();
                if (b < 0) {
                    return;
                }
                state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Thread back = new Thread(() -> pipe(up, c));
            back.setDaemon(true);
            back.start();
            pipe(c, up);
            back.join(30_000);
        } catch (IOException | InterruptedException e) {
            // one side went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = read(ex);
            log.add(r.method + " " + r.host + r.path);
            resp = sdk.route(r);
            if (resp == null) {
                resp = app.route(r);
            }
            if (resp == null) {
                resp = Resp.json(404, Map.of("detail", "Not found: " + r.method + " " + r.path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            resp = Resp.json(400, Map.of("detail", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", resp.type);
            resp.headers.forEach(ex.getResponseHeaders()::set);
            if (resp.status == 204) {
                ex.sendResponseHeaders(204, -1);
            } else {
                ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(resp.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        r.path = ex.getRequestURI().getRawPath();
        // Only the first value of each header name is kept, although HTTP lets a header be
        // repeated.
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("gzip".equalsIgnoreCase(r.headers.get("content-encoding"))) {
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(body))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }
        r.body = body;
        form(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(r.headers.get("content-type"));
        String text = new String(body, StandardCharsets.UTF_8);
        String lead = text.stripLeading();
        if (type.startsWith("application/x-www-form-urlencoded") && !lead.startsWith("{") && !lead.startsWith("[")) {
            form(text, r.p); // (a plain HttpURLConnection POST says form even when it sends JSON)
        } else if (type.contains("json") || lead.startsWith("{") || lead.startsWith("[")) {
            try {
                r.json = Json.parse(text);
            } catch (RuntimeException e) {
                r.json = null; // not JSON after all: the handler reads the bytes
            }
            if (r.json instanceof Map) {
                r.p.putAll((Map<String, Object>) r.json);
            }
        }
        return r;
    }

    private static void form(String s, Map<String, Object> into) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Stand-alone: --port N (443) --keystore F --storepass P. */
    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        LocalServer s = start(Integer.parseInt(opt.getOrDefault("--port", "443")),
                Paths.get(opt.getOrDefault("--keystore", "target/net/backend.p12")),
                opt.getOrDefault("--storepass", "changeit").toCharArray());
        System.out.println("local server: https on 127.0.0.1:" + s.port()
                + (s.http != null ? ", http on 127.0.0.1:80" : "")
                + (s.proxy != null ? ", CONNECT proxy on 127.0.0.1:" + s.proxy.getLocalPort() : ""));
        Thread.currentThread().join();
    }
}
