/*
 * Stand-in for the app's real web service, which cannot be had.
 * It is used by the tests and by the Launch start command.
 * It serves the data file's content, held in memory, over plain HTTP on 127.0.0.1.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    public final JSONObject data;
    private final HttpServer server;
    private final Random random = new Random();

    static {
        // A request that is not read whole within a second is dropped, so a TLS client calling
        // this plain HTTP port has its handshake ended instead of waiting for an answer.
        System.setProperty("sun.net.httpserver.maxReqTime", "1");
    }

    private StandInServer(int port, File file) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static StandInServer start(int port, File data) throws IOException {
        try {
            StandInServer stub = new StandInServer(port, data);
            stub.server.start();
            return stub;
        } catch (JSONException e) {
            throw new IOException("Bad data file: " + data, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = exchange.getRequestMethod();
            String[] parts = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/");
            if (data.optBoolean("sessionExpired")) {
                status = 401;
                reply = message("The session has expired");
            } else if (method.equals("GET") && parts.length == 1 && parts[0].equals("notifications")) {
                reply = new JSONObject().put("notifications", sortedNotifications());
            } else if (method.equals("POST") && parts.length == 1 && parts[0].equals("recommendations")) {
                String description = body.isBlank() ? "" : new JSONObject(body).optString("description");
                if (description.isBlank()) {
                    status = 400;
                    reply = message("A description is required");
                } else {
                    reply = recommend(description);
                }
            } else if (parts.length == 3 && parts[0].equals("locks")
                    && (method.equals("GET") && parts[2].equals("log") || method.equals("POST") && parts[2].equals("code"))) {
                JSONObject lock = findLock(URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
                if (lock == null) {
                    status = 404;
                    reply = message("Lock not found");
                } else {
                    reply = parts[2].equals("log") ? lockLog(lock) : newCode(lock);
                }
            } else {
                status = 404;
                reply = message("Not found");
            }
        } catch (JSONException e) {
            status = 400;
            reply = message("Bad request");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray array(JSONObject owner, String key) {
        JSONArray array = owner.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private JSONArray sortedNotifications() throws JSONException {
        JSONArray stored = array(data, "notifications");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            list.add(stored.getJSONObject(i));
        }
        // Newest first; a missing date ("") sorts last.
        list.sort((a, b) -> b.optString("dateSent").compareTo(a.optString("dateSent")));
        JSONArray sorted = new JSONArray();
        for (JSONObject item : list) {
            sorted.put(item);
        }
        return sorted;
    }

    private JSONObject recommend(String description) throws JSONException {
        List<String> words = List.of(description.toLowerCase().split("[^\\p{L}\\p{N}]+"));
        JSONObject found = new JSONObject();
        JSONArray categories = array(data, "categories");
        for (int i = 0; i < categories.length() && found.length() == 0; i++) {
            JSONArray keywords = array(categories.getJSONObject(i), "keywords");
            for (int k = 0; k < keywords.length(); k++) {
                if (words.contains(keywords.getString(k).toLowerCase())) {
                    found = categories.getJSONObject(i);
                    break;
                }
            }
        }
        return new JSONObject().put("recommendations", found.optString("recommendations"))
                .put("suggestedPriority", found.optString("priority")).put("suggestedCategory", found.optString("category"));
    }

    private JSONObject findLock(String id) throws JSONException {
        JSONArray locks = array(data, "locks");
        for (int i = 0; i < locks.length(); i++) {
            if (locks.getJSONObject(i).optString("id").equals(id)) {
                return locks.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject lockLog(JSONObject lock) throws JSONException {
        JSONArray active = new JSONArray();
        JSONArray inactive = new JSONArray();
        JSONArray guests = array(lock, "guests");
        for (int i = 0; i < guests.length(); i++) {
            JSONObject guest = guests.getJSONObject(i);
            (guest.optBoolean("active") ? active : inactive).put(new JSONObject().put("name", guest.optString("name")));
        }
        return new JSONObject().put("activeGuests", active).put("inactiveGuests", inactive)
                .put("activities", array(lock, "activities")).put("notifications", array(lock, "notifications"));
    }

    private JSONObject newCode(JSONObject lock) throws JSONException {
        String old = lock.optString("code");
        StringBuilder code = new StringBuilder();
        while (code.length() == 0 || code.toString().equals(old)) {
            code.setLength(0);
            for (int i = 0; i < (old.isEmpty() ? 4 : old.length()); i++) {
                code.append(random.nextInt(10));
            }
        }
        lock.put("code", code.toString());
        return new JSONObject().put("code", code.toString());
    }
}
