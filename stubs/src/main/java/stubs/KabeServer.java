// Stand-in for the Kabe registration server, which cannot be had here.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes registrations, POST /keikai/v1 with srcUri and dstUri, keeps the newest dstUri of each srcUri, prints each
 * new or changed one and answers with the registration. Usage: KabeServer port
 */
public class KabeServer {
    private final Map<String, String> dstUris = new ConcurrentHashMap<>();

    public KabeServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/keikai/v1", this::register);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new KabeServer(Integer.parseInt(args[0]));
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject registration = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String srcUri = registration.get("srcUri").getAsString();
        String dstUri = registration.get("dstUri").getAsString();
        if (!dstUri.equals(dstUris.put(srcUri, dstUri))) {
            System.out.println("Registered " + srcUri + " -> " + dstUri);
        }
        byte[] reply = registration.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /**
     * The newest dstUri registered under srcUri, or null.
     */
    public String getDstUri(String srcUri) {
        return dstUris.get(srcUri);
    }
}
