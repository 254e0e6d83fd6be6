/* Stand-in for the community HTTP/JSON API server, which can't be had: the JDK's HTTP server on 127.0.0.1,
   every api key K at /bbs/K?..., files (placeholder art, uploads) at /files/<path>, data in Store. */
package communityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityServer {

    public static final int PORT = 18080;
    public static final String SEED = "stubs/communityserver/seed.json";

    private final HttpServer http;
    private final ExecutorService pool;

    private CommunityServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with a fresh store seeded from seed.json. */
    public static CommunityServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final Store store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/", (Json.Rec) Json.parse(seed()));
            ExecutorService pool = Executors.newCachedThreadPool();
            http.createContext("/", ex -> handle(store, ex));
            http.setExecutor(pool);
            http.start();
            return new CommunityServer(http, pool);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        CommunityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("community API server stand-in: http://127.0.0.1:" + s.getPort() + "/bbs/<key>?");
    }

    /** seed.json from the working dir, else the file the system property community.seed names, else the classpath. */
    private static String seed() throws IOException {
        File f = new File(SEED);
        if (!f.isFile() && System.getProperty("community.seed") != null) f = new File(System.getProperty("community.seed"));
        if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        InputStream in = CommunityServer.class.getResourceAsStream("seed.json");
        if (in == null) throw new IOException("seed not found: " + f.getAbsolutePath());
        return new String(read(in), StandardCharsets.UTF_8);
    }

    private static void handle(Store store, HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                Store.F f = store.file(decode(path.substring(7), false));
                if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, f.type, f.data);
                return;
            }
            if (!path.startsWith("/bbs/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            Map<String, Store.F> uploads = new HashMap<String, Store.F>();
            params(p, ex.getRequestURI().getRawQuery(), true);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] body = read(ex.getRequestBody());
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
                if (ct.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1), p, uploads);
                else params(p, new String(body, StandardCharsets.ISO_8859_1), true);
            }
            String out = store.call(path.substring(5), p, uploads);
            send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the client went away (or the server is stopping)
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        in.close();
        return bos.toByteArray();
    }

    /** a=b&c=d, leniently: raw text, bad escapes and missing '=' are kept; a repeated name keeps its first non-empty value. */
    private static void params(Map<String, String> p, String q, boolean form) {
        if (q == null) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            put(p, decode(eq < 0 ? pair : pair.substring(0, eq), form), eq < 0 ? "" : decode(pair.substring(eq + 1), form));
        }
    }

    private static void put(Map<String, String> p, String k, String v) {
        String old = p.get(k);
        if (old == null || old.isEmpty()) p.put(k, v);
    }

    /** Percent-decoding to UTF-8; chars up to 0xFF are taken as the raw bytes of the request line. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** multipart/form-data: text parts go to p, file parts to uploads (by field name). */
    private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, Store.F> uploads) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, d, 0);
        while (at >= 0) {
            int start = at + d.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(b, d, start);
            int he = indexOf(b, crlf2, start);
            if (next < 0 || he < 0 || he > next) break;
            String head = new String(b, start, he - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(head);
            if (name != null && filename == null) put(p, name, new String(data, StandardCharsets.UTF_8));
            else if (name != null) uploads.put(name, new Store.F(filename, ct.find() ? ct.group(1).trim() : "", data));
            at = next;
        }
    }

    private static String attr(String head, String a) {
        Matcher m = Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] d, int from) {
        outer:
        for (int i = from; i <= b.length - d.length; i++) {
            for (int j = 0; j < d.length; j++) {
                if (b[i + j] != d[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
