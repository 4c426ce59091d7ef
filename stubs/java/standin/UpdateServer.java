/*
 * Stand-in for the app store's update server, which is not here: real HTTP on a loopback port,
 * answering from its own data (package name -> latest versionCode, given when it starts).
 * GET /update?package=<name> -> 200 {"packageName":"<name>","versionCode":<n>}, 404 when not served.
 * Start: java -cp target/classes standin.UpdateServer <port> <package>=<versionCode>...
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {
    private final HttpServer server;
    private final Map<String, Long> versions;

    /** Starts serving on 127.0.0.1:port (0 picks a free port). */
    public UpdateServer(int port, Map<String, Long> versions) throws IOException {
        this.versions = new HashMap<>(versions);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/update", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String pkg = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith("package=")) pkg = URLDecoder.decode(p.substring(8), StandardCharsets.UTF_8);
        }
        Long code = pkg == null ? null : versions.get(pkg);
        System.out.println("UpdateServer: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        byte[] body = (code == null ? "not served" : "{\"packageName\":\"" + pkg + "\",\"versionCode\":" + code + "}")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == null ? "text/plain" : "application/json");
        ex.sendResponseHeaders(code == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, Long> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            versions.put(kv[0], Long.parseLong(kv[1]));
        }
        UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), versions);
        System.out.println("UpdateServer: serving " + versions + " at " + s.url());
    }
}
