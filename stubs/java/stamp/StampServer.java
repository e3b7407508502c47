/*
 * Stand-in for the stamp server: an HTTP server on loopback, any free port. It issues stamps, and takes
 * a purchase only of a stamp it issued, with its payload and product; else it answers an error body.
 */
package stamp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StampServer {
    private final HttpServer server;
    private final Map<String, JSONObject> issued = new ConcurrentHashMap<>();

    public StampServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/issue", exchange -> answer(exchange, true));
        server.createContext("/purchase", exchange -> answer(exchange, false));
        server.start();
    }

    /** host:port, for NexonStore.setServerDomain. */
    public String getDomain() {
        return server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean issue) throws IOException {
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = issue ? issue(request) : purchase(request);
        } catch (JSONException e) {
            reply = error(40001, "Bad request", e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.has("code") ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject issue(JSONObject request) throws JSONException {
        if (request.isNull("userId") || request.isNull("productId")) {
            return error(40001, "Bad request", "userId and productId are required");
        }
        JSONObject stamp = new JSONObject().put("stampId", UUID.randomUUID().toString())
                .put("stampToken", UUID.randomUUID().toString()).put("payload", UUID.randomUUID().toString());
        issued.put(stamp.getString("stampId"), new JSONObject(stamp.toString()).put("productId", request.getString("productId")));
        return stamp;
    }

    private JSONObject purchase(JSONObject request) throws JSONException {
        JSONObject stamp = issued.get(request.optString("stampId"));
        if (stamp == null || !stamp.getString("stampToken").equals(request.optString("stampToken"))) {
            return error(40101, "Unknown stamp", "stampId and stampToken were not issued here");
        }
        JSONObject purchase = new JSONObject(request.getString("purchaseData"));
        if (!stamp.getString("payload").equals(purchase.optString("developerPayload"))
                || !stamp.getString("productId").equals(purchase.optString("productId"))) {
            return error(40901, "Purchase mismatch", "the purchase data does not carry the stamp's payload and product");
        }
        issued.remove(stamp.getString("stampId"));
        return new JSONObject().put("stampId", stamp.getString("stampId")).put("productId", stamp.getString("productId"));
    }

    private static JSONObject error(int code, String message, String description) {
        return new JSONObject(Map.of("code", code, "message", message, "description", description));
    }
}
