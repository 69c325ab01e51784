/*
 * Stand-in for the app's stats server, which can't be had here. ScanSettingActivity's
 * send_Appname_services posts the form field "name" to
 * http://appstats.example/destiny_gcm/gcm_jsn_insert.php; stubs/hosts sends that name to this
 * machine. This server takes that POST, prints each name it receives with a running count and
 * answers a JSON object.
 * Run: java stubs/StatsServer.java [port]   (port 80 by default)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class StatsServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/destiny_gcm/gcm_jsn_insert.php", exchange -> {
            String name = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                for (String field : form.split("&")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2 && pair[0].equals("name")) {
                        name = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                    }
                }
            }
            if (name == null) {
                answer(exchange, 400, "{\"success\":0,\"message\":\"POST the form field name\"}");
                return;
            }
            int n = count.incrementAndGet();
            System.out.println(n + ": " + name);
            answer(exchange, 200, "{\"success\":1,\"count\":" + n + "}");
        });
        server.start();
        System.out.println("Stats server stand-in on 127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
