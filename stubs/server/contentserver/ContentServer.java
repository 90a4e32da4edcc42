// A stand-in for the game content host the app downloads from: a small HTTP file server over a folder.
// Run alone from the project folder: java stubs/server/contentserver/ContentServer.java [folder] [port]
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class ContentServer {

    public static final int PORT = 8765;

    private final HttpServer server;
    private final Path root;

    private ContentServer(HttpServer server, Path root) {
        this.server = server;
        this.root = root;
    }

    /** Serves the files of {@code root} on localhost at {@code port}. */
    public static ContentServer start(File root, int port) throws IOException {
        Path rootPath = root.getCanonicalFile().toPath();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer cs = new ContentServer(http, rootPath);
        http.createContext("/", cs::handle);
        http.start();
        return cs;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            if (!head && !"GET".equals(method)) {
                send(ex, 405, "text/plain", "method not allowed\n".getBytes(), false);
                return;
            }
            Path file = resolve(ex.getRequestURI().getPath());
            if (file == null || !Files.isRegularFile(file)) {
                send(ex, 404, "text/plain", "not found\n".getBytes(), head);
                return;
            }
            send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file), head);
        } finally {
            ex.close();
        }
    }

    /** The file under root for a request path, or null if the path is bad or leaves the folder. */
    private Path resolve(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
            if (!p.startsWith(root) || p.equals(root)) {
                return null;
            }
            p = p.toFile().getCanonicalFile().toPath();
            return p.startsWith(root) ? p : null;
        } catch (InvalidPathException | IOException e) {
            return null;
        }
    }

    static String contentType(String name) {
        if (name.endsWith(".zip")) {
            return "application/zip";
        }
        if (name.endsWith(".js")) {
            return "application/x-javascript";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            // HttpServer wants -1 for HEAD and the length set by hand
            ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/packs");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(folder, port);
        System.out.println("Serving " + folder.getCanonicalPath() + " at http://localhost:" + port + "/");
    }
}
