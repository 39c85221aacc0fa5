/*
 * Stand-in for the SDK's server (sign-in, orders, event reports, data collect), for tests and the
 * example only. It runs in memory on 127.0.0.1 and a free port, built on the JDK's
 * com.sun.net.httpserver, and keeps every request it receives for the tests to read.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {

    private final HttpServer http;
    /** Every request received, in order: path → its query and form parameters. */
    private final List<Map.Entry<String, Map<String, String>>> received =
            Collections.synchronizedList(new ArrayList<>());
    /** When false, every request is answered 503, as a server that is down. */
    public volatile boolean up = true;

    /** The data-collect config answer of /app/time/conf. */
    private static final String DC_CONFIG = "{\"code\":0,\"recEnable\":true,\"recRate\":60}";

    public final AuthRoutes auth = new AuthRoutes(this);
    public final ReportRoutes reports = new ReportRoutes(this);

    public static StubServer start() throws IOException {
        return new StubServer();
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/app/time/conf", p -> DC_CONFIG);
        route("/app/time/heartbeat", p -> "{\"code\":0}");
        auth.install();
        reports.install();
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Parameters of each request received on path, oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        synchronized (received) {
            for (Map.Entry<String, Map<String, String>> e : received) {
                if (e.getKey().equals(path)) out.add(e.getValue());
            }
        }
        return out;
    }

    /** Answers GET, HEAD and POST on path with the handler's text, built from the parameters. */
    public void route(String path, Function<Map<String, String>, String> handler) {
        http.createContext(path, ex -> {
            try {
                if (!up) {
                    reply(ex, 503, "");
                    return;
                }
                Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                if (!"HEAD".equals(ex.getRequestMethod())) received.add(Map.entry(path, params));
                reply(ex, 200, handler.apply(params));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, "");
            }
        });
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
