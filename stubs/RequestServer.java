/*
 * Stand-in for the game's request and billing server, which cannot be had here. A small HTTP
 * server on this machine: type 2 answers the level messages from messages.txt beside it, one a
 * line; every purchase (type 1 and its entries) is refused as unpaid (402) unless a test's own
 * call sets paid.
 *
 * Start it before the program: java stubs/RequestServer.java [port]   (default 8077)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RequestServer {
    // Only a test's own call sets it.
    public static volatile boolean paid;

    public static HttpServer start(int port, String messagesFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            int status = 400;
            byte[] body = new byte[0];
            if (query.startsWith("type=2")) {
                status = 200;
                body = Files.readAllBytes(Paths.get(messagesFile));
            } else if (query.startsWith("type=1")) {
                status = paid ? 200 : 402;
            }
            exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8077, "stubs/messages.txt");
        System.out.println("request server stand-in on localhost");
    }
}
