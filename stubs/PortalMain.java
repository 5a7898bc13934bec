// A plain stand-in for the PortalMain reload pages on every host (host01.example ... host28.example,
// port 8080), which can't be had here; it is not the real web application. Each call of
// ReloadBackendProps.jsp or ReloadAppProps.jsp with action=reload re-reads stubs/backend.properties
// or stubs/app.properties and answers with the host:port asked, the page and how many properties
// it loaded.
// Start it from the project's root: java stubs/PortalMain.java PORT
// ConfigRefresher reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class PortalMain {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/PortalMain/src/ReloadBackendProps.jsp", exchange -> reload(exchange, "stubs/backend.properties"));
        server.createContext("/PortalMain/src/ReloadAppProps.jsp", exchange -> reload(exchange, "stubs/app.properties"));
        server.start();
        System.out.println("PortalMain stand-in listening on 127.0.0.1:" + args[0]);
    }

    /**
     * Loads the properties file afresh and answers in plain text; any other path under the page,
     * or any other action, is not found.
     */
    private static void reload(HttpExchange exchange, String file) throws IOException {
        URI uri = exchange.getRequestURI();
        String page = exchange.getHttpContext().getPath();
        int status = 404;
        String body = "Not found: " + uri + "\n";
        if(uri.getPath().equals(page) && "action=reload".equals(uri.getQuery())) {
            Properties props = new Properties();
            try (Reader reader = Files.newBufferedReader(Path.of(file))) {
                props.load(reader);
            }
            status = 200;
            body = uri.getAuthority() + " " + page.substring(page.lastIndexOf('/') + 1)
                    + ": reloaded " + props.size() + " properties from " + file + "\n";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
