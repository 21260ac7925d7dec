// Stand-in for the messenger's vault HTTP service, a server this project can't have. It stores
// each uploaded body as it comes (only ciphertext: it does no crypto) and serves it back.
//   POST /api/boxes       -> 201, body the new box id
//   GET  /api/boxes/{id}  -> 200 with the stored body, 404 for an id it doesn't hold
// Run: java stubs/VaultServer.java PORT DIR (port 0 takes a free one); it prints the URL it serves.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.concurrent.Executors;

public class VaultServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Path.of(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/boxes", exchange -> {
            try (exchange) {
                handle(exchange, dir);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("VaultServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange, Path dir) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/api/boxes")) {
            byte[] id = new byte[16];
            RANDOM.nextBytes(id);
            String boxId = HexFormat.of().formatHex(id);
            try (InputStream body = exchange.getRequestBody()) {
                Files.copy(body, dir.resolve(boxId));
            }
            byte[] answer = boxId.getBytes();
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            return;
        }
        String boxId = path.substring(path.lastIndexOf('/') + 1);
        Path box = dir.resolve(boxId);
        if (exchange.getRequestMethod().equals("GET") && boxId.matches("[0-9a-f]{32}") && Files.isRegularFile(box)) {
            exchange.sendResponseHeaders(200, Files.size(box));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(box, out);
            }
            return;
        }
        exchange.sendResponseHeaders(404, -1);
    }
}
