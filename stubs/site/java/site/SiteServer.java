/*
 * Stand-in for the servers the app talks to: its own /boot server, YouTube, Vimeo, Dailymotion and
 * media hosts. A small web server over a folder with one subfolder per host name, on HTTP port 80
 * and HTTPS port 443 of this machine. The JVM reaches it through the hosts file stubs/site/hosts
 * (jdk.net.hosts.file) and trusts its certificate through javax.net.ssl.trustStore; both are set
 * by the build.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer {
    /** The served folder is kept here so that one server serves every class loader. */
    private static final String ROOT = "site.root";

    /**
     * Serves root from now on, starting the server if no one has yet.
     */
    public static void serve(File root) throws Exception {
        System.setProperty(ROOT, root.getAbsolutePath());
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", SiteServer::handle);
                server.start();
            }
        } catch (BindException e) {
            // already running: it reads the new root on the next request
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * GET /path?query answers the file host/path?query, else host/path (host/path/index.html for a
     * folder), else 404.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        File dir = new File(System.getProperty(ROOT), host);
        File file = new File(dir, path + "?" + query);
        if (query == null || !file.isFile()) {
            file = new File(dir, path);
        }
        if (file.isDirectory()) {
            file = new File(file, "index.html");
        }
        exchange.getRequestBody().readAllBytes();
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        String extension = name.replaceAll("\\?.*", "").replaceAll(".*\\.", "");
        switch (extension) {
            case "html": return "text/html; charset=utf-8";
            case "json": return "application/json";
            case "js": return "application/javascript";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            default: return "application/octet-stream";
        }
    }
}
