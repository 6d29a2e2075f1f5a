// Stand-in for the app's backend server (a host that can't be had here): an HTTP proxy-style server on 127.0.0.1 that the JVM's proxy settings point every app host at.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * One server per JVM (per class loader). {@link #start()} listens on a free port of 127.0.0.1, sets
 * http(s).proxyHost/Port so OkHttp and HttpURLConnection send every app host here, and installs the
 * trust for its own TLS certificate (target/backend.p12). Plain requests arrive in absolute form and
 * are routed by path; https arrives as CONNECT, is answered 200 and then served inside TLS.
 * Data: stubs/backend/data.json (system property backend.data overrides the path).
 */
public final class BackendStandIn {

    private static final String PASSWORD = "changeit";
    private static BackendStandIn instance;

    private final ServerSocket server;
    private final SSLContext serverTls;
    private final BackendApi api;
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    /**
     * Starts the server once; every call (re)points the proxy settings at it, so a test that calls
     * this in its set-up talks to this instance even if another class loader (another Robolectric
     * sandbox) started its own copy.
     */
    public static synchronized BackendStandIn start() {
        if (instance == null) {
            try {
                instance = new BackendStandIn();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        instance.pointProxyHere();
        return instance;
    }

    private BackendStandIn() throws Exception {
        api = new BackendApi(System.getProperty("backend.data", "stubs/backend/data.json"));
        File p12 = new File(System.getProperty("backend.keystore", "target/backend.p12")).getAbsoluteFile();
        if (!p12.isFile()) {
            makeKeystore(p12);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);

        // The run's trust: the runtime reads either the properties or the default context.
        System.setProperty("javax.net.ssl.trustStore", p12.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);
        // Replaces the JVM's default TLS context and HttpsURLConnection's socket factory with ones
        // that trust only the certificates in this keystore, so after start() HTTPS from this JVM
        // to a real public host fails its certificate check instead of connecting.
        SSLContext.setDefault(clientTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());

        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("java.awt.headless", "true");

        Thread accept = new Thread(this::acceptLoop, "backend-standin-accept");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[backend stand-in] listening on 127.0.0.1:" + server.getLocalPort());
    }

    private void pointProxyHere() {
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // Overwrites any earlier http.nonProxyHosts, so only loopback addresses bypass this server
        // and every other host name is sent here.
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
    }

    private static void makeKeystore(File p12) throws Exception {
        p12.getParentFile().mkdirs();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=backend-stand-in", "-ext", "SAN=dns:api.example,dns:www.api-server.example,dns:www.api.example,dns:www.app-backend.example,dns:www.app-host.example,dns:www.app-server.example,dns:www.app-vendor.example,dns:www.app.example,dns:www.appserver.example,dns:www.backend.example,dns:www.server.example,dns:www.service.example,dns:www.shop.example,dns:www.shopapp.example,dns:www.sjbhost.example,dns:localhost",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0 || !p12.isFile()) {
            throw new IOException("keytool failed for " + p12);
        }
    }

    // ---- what a test can read or drive ----

    public int port() {
        return server.getLocalPort();
    }

    /** Reloads the data file and forgets every change, code, order and upload. */
    public void reset() {
        api.reset();
    }

    /** The last login code made for this phone at /xbsjb/getcode, or null. */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    /** Marks an order (its out_trade_no) paid, as the payment service's notice would; false if unknown. */
    public boolean payOrder(String outTradeNo) {
        return api.payOrder(outTradeNo);
    }

    /** Sets the real-name review result of a user: "1" pending, "2" approved, "4" rejected. */
    public void setRealNameStatus(String phone, String status) {
        api.setRealNameStatus(phone, status);
    }

    /** The live data (seeded from the file, changed by requests); edit it only while no request runs. */
    public JSONObject data() {
        return api.data();
    }

    /** The parameters of every request received on this path since the last reset (multipart: UploadData). */
    public List<JSONObject> requests(String path) {
        return api.requests(path);
    }

    // ---- connections ----

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "backend-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket sock) {
        try {
            Reader in = new Reader(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            Request r;
            while ((r = in.request()) != null) {
                if ("CONNECT".equals(r.method)) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Clients wait for the 200 before the handshake, so nothing is buffered here. (Under
                    // Robolectric the default provider is Conscrypt, which only layers this way.)
                    SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(sock, "www.backend.example", 443, true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    Reader tin = new Reader(tls.getInputStream());
                    OutputStream tout = tls.getOutputStream();
                    Request tr;
                    while ((tr = tin.request()) != null && answer(tr, tout)) {
                    }
                    tls.close();
                    return;
                }
                if (!answer(r, out)) {
                    break;
                }
            }
        } catch (Exception e) {
            if (Boolean.getBoolean("backend.debug")) e.printStackTrace();
        } finally {
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Writes the answer; false when the connection is to be closed. */
    private boolean answer(Request r, OutputStream out) throws IOException {
        String path = r.path;
        String lower = path.toLowerCase(Locale.ROOT);
        int status;
        String type;
        byte[] body;
        if ("POST".equals(r.method)) {
            JSONObject res = api.handle(path, r.header("content-type"), r.body);
            status = res.getIntValue("status");
            type = "application/json; charset=utf-8";
            body = JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8);
        } else if ("GET".equals(r.method) || "HEAD".equals(r.method)) {
            status = 200;
            // Any image-like path answers image/png, even .jpg or .jpeg, and a path with no stored
            // upload gets a generated colour block instead of a 404.
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.startsWith("/p/") || lower.startsWith("/up/")) {
                type = "image/png";
                body = api.upload(path);
                if (body == null) {
                    body = png(path);
                }
            } else {
                // Every other GET or HEAD answers 200 with a placeholder page, so no path ever
                // gives 404.
                type = "text/html; charset=utf-8";
                String t = path.replace("&", "&amp;").replace("<", "&lt;");
                body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h3>" + t
                        + "</h3><p>后台替身页面</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        } else {
            status = 405;
            type = "application/json; charset=utf-8";
            body = "{\"status\":405,\"msg\":\"不支持的请求方法\"}".getBytes(StandardCharsets.UTF_8);
        }
        // A POST's status is the JSON's own status field, and fastjson's getIntValue gives 0 when
        // that field is missing, so a missing or out-of-range value (for example 0 or 1000) is
        // sent as 200.
        if (status < 100 || status > 599) {
            status = 200;
        }
        boolean close = "close".equalsIgnoreCase(r.header("connection")) || "HTTP/1.0".equals(r.version);
        String head = "HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(r.method)) {
            out.write(body);
        }
        out.flush();
        return !close;
    }

    /** A small solid-colour PNG, its colour taken from the path. */
    private byte[] png(String path) {
        return pngCache.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((p.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
            g.fillRect(0, 0, 120, 90);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        });
    }

    // ---- HTTP/1.1 parsing ----

    private static final class Request {
        String method, target, path, version;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name);
        }
    }

    private static final class Reader {
        private final InputStream in;
        private final byte[] buf = new byte[8192];
        private int pos, len;

        Reader(InputStream in) {
            this.in = in;
        }

        private int read() throws IOException {
            if (pos == len) {
                len = in.read(buf, 0, buf.length);
                pos = 0;
                if (len <= 0) {
                    len = 0;
                    return -1;
                }
            }
            return buf[pos++] & 0xff;
        }

        private String line() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = read()) != -1 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
            }
            if (c == -1 && b.size() == 0) {
                return null;
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }

        private byte[] bytes(int n) throws IOException {
            byte[] out = new byte[n];
            for (int i = 0; i < n; i++) {
                int c = read();
                if (c == -1) {
                    throw new IOException("body cut short");
                }
                out[i] = (byte) c;
            }
            return out;
        }

        /** The next request on the connection, or null when the client closed it. */
        Request request() throws IOException {
            String first = line();
            while (first != null && first.isEmpty()) {
                first = line();
            }
            if (first == null) {
                return null;
            }
            String[] parts = first.split(" ");
            if (parts.length < 2) {
                throw new IOException("bad request line: " + first);
            }
            Request r = new Request();
            r.method = parts[0].toUpperCase(Locale.ROOT);
            r.target = parts[1];
            // A request line with no version counts as HTTP/1.0, which makes answer() close the
            // connection after replying.
            r.version = parts.length > 2 ? parts[2] : "HTTP/1.0";
            String t = r.target;
            int scheme = t.indexOf("://");
            if (scheme > 0 && !"CONNECT".equals(r.method)) {
                int slash = t.indexOf('/', scheme + 3);
                t = slash < 0 ? "/" : t.substring(slash);
            }
            int q = t.indexOf('?');
            r.path = q < 0 ? t : t.substring(0, q);
            String h;
            while ((h = line()) != null && !h.isEmpty()) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                while (true) {
                    String size = line();
                    if (size == null) {
                        throw new IOException("chunk cut short");
                    }
                    int semi = size.indexOf(';');
                    int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                    if (n == 0) {
                        String trailer;
                        while ((trailer = line()) != null && !trailer.isEmpty()) {
                        }
                        break;
                    }
                    b.write(bytes(n));
                    line();
                }
                r.body = b.toByteArray();
            } else if (r.header("content-length") != null) {
                // A request with neither header keeps the empty body. A Content-Length that is not
                // a number throws NumberFormatException, and serve() catches that and closes the
                // connection without replying.
                r.body = bytes(Integer.parseInt(r.header("content-length")));
            }
            return r;
        }
    }
}
