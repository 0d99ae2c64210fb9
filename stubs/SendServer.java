// Stand-in for the game's send server (send.php), which emails a cocktail recipe. It sends no
// email: it prints what it would send and to whom, and answers with the app's result numbers.
// It is not part of the MIDlet. Run: java stubs/SendServer.java [port] (default 8088), then start
// MicroEmulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> (see README).
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SendServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cocktail/send.php", SendServer::send);
        server.start();
        System.out.println("Send server stand-in listening on 127.0.0.1:" + port);
    }

    /** 1: the address has no "@"; 2: the cocktail id is not a number; 0: sent. */
    static void send(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
            }
        }
        String cuid = query.getOrDefault("cuid", "");
        String email = query.getOrDefault("email", "");
        System.out.println("Request: " + exchange.getRequestURI());

        int result;
        if (email.indexOf('@') < 0) {
            result = 1;
        } else if (!cuid.matches("-?\\d+")) {
            result = 2;
        } else {
            result = 0;
            System.out.println("Would send the recipe of cocktail " + cuid + " to " + email);
        }
        System.out.flush();

        byte[] body = String.valueOf(result).getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
