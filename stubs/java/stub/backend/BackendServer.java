/*
 * Stand-in for the app's backend, the PHP endpoints under ServerRequest.BASE_URL, which can't be
 * had: a small HTTP server on this machine's loopback that keeps users and messages in memory and
 * reads its countries from <data>/countries.json. It answers the form-encoded POSTs of
 * ServerRequest and MessageServerPost in the JSON that the app reads ("success" 1, or 0 with
 * "error"), and serves the PNG files under <data> (the flags and the snow image).
 *
 * Alone: main() serves on the port of the system property backend.port (8089 by default), with
 * the data folder in the system property backend.data (stubs/backend by default).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import group.bost.dietogether.api.ServerRequest;
import group.bost.dietogether.messager.service.MessageServerPost;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    public static final String PATH = "/dietogether/";

    private final HttpServer server;
    private final Path data;
    private final JsonArray countries;
    private final Map<String, JsonObject> usersByToken = new HashMap<>();
    /** Oldest first. */
    private final List<JsonObject> messages = new ArrayList<>();

    private BackendServer(int port, Path data) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        this.countries = new JsonParser().parse(
                new String(Files.readAllBytes(this.data.resolve("countries.json")), StandardCharsets.UTF_8))
                .getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, Paths.get(System.getProperty("backend.data", "stubs/backend")));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(Integer.getInteger("backend.port", 8089));
        System.out.println("backend stand-in at " + backend.url());
    }

    /** The base URL that the app's dietogether.base_url setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        if ("GET".equals(exchange.getRequestMethod())) {
            Path file = data.resolve(name).normalize();
            if (file.startsWith(data) && name.endsWith(".png") && Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject answer;
        switch (name) {
            case "get_countries.php":
                answer = keyed(form, ServerRequest.KEY_COUNTRIES) ? countries(exchange) : refusal("wrong key");
                break;
            case "post_login.php":
                answer = keyed(form, ServerRequest.KEY_LOGIN) ? login(form, exchange) : refusal("wrong key");
                break;
            case "get_messages.php":
                answer = keyed(form, ServerRequest.KEY_MESSAGES) ? messages(form) : refusal("wrong key");
                break;
            case "post_message.php":
                answer = keyed(form, MessageServerPost.KEY_MESSAGE) ? postMessage(form) : refusal("wrong key");
                break;
            case "post_report.php":
                answer = keyed(form, MessageServerPost.KEY_REPORT) ? report(form) : refusal("wrong key");
                break;
            default:
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject countries(HttpExchange exchange) {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
        JsonArray list = new JsonArray();
        for (JsonElement stored : countries) {
            JsonObject country = stored.getAsJsonObject().deepCopy();
            country.addProperty("flag", base + "flags/" + country.get("code").getAsString() + ".png");
            list.add(country);
        }
        JsonObject answer = success();
        answer.add("countries", list);
        return answer;
    }

    /**
     * A known token is a returning user, who keeps id and token and takes the new name; any other
     * token makes a new user.
     */
    private JsonObject login(Map<String, String> form, HttpExchange exchange) {
        String login = form.getOrDefault("login", "").trim();
        if (login.isEmpty()) return refusal("Enter a name");
        JsonObject user = usersByToken.get(form.getOrDefault("token", ""));
        if (user != null) {
            user.addProperty("show_rate_me", true);
        } else {
            user = new JsonObject();
            user.addProperty("id", usersByToken.size() + 1);
            user.addProperty("token", UUID.randomUUID().toString());
            user.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            user.addProperty("show_rate_me", false);
            usersByToken.put(user.get("token").getAsString(), user);
        }
        user.addProperty("name", login);
        user.addProperty("push_id", form.get("push_id"));
        JsonObject answer = success();
        answer.add("user", user);
        return answer;
    }

    private JsonObject messages(Map<String, String> form) {
        String country = form.get("country_code");
        JsonArray list = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).get("country_code").getAsString().equals(country)) list.add(messages.get(i));
        }
        JsonObject answer = success();
        answer.add("messages", list);
        return answer;
    }

    private JsonObject postMessage(Map<String, String> form) {
        String text = form.getOrDefault("text", "");
        String imeUrl = form.get("ime_url");
        if (text.trim().isEmpty() && (imeUrl == null || imeUrl.isEmpty())) return refusal("The message is empty");
        if (form.get("country_code") == null) return refusal("No country");
        JsonObject message = new JsonObject();
        message.addProperty("id", messages.size() + 1);
        message.addProperty("user_id", Integer.parseInt(form.getOrDefault("userid", "-1")));
        message.addProperty("user_name", form.getOrDefault("username", ""));
        message.addProperty("text_message", text);
        message.addProperty("ime_url", imeUrl);
        message.addProperty("battery_level", Integer.parseInt(form.getOrDefault("batterylevel", "-1")));
        message.addProperty("banned_message", false);
        message.addProperty("country_code", form.get("country_code"));
        message.addProperty("lang", form.get("lang"));
        messages.add(message);
        return success();
    }

    private JsonObject report(Map<String, String> form) {
        for (JsonObject message : messages) {
            if (message.get("id").getAsString().equals(form.get("id_message"))) {
                message.addProperty("banned_message", true);
                return success();
            }
        }
        return refusal("No such message");
    }

    private static boolean keyed(Map<String, String> form, String key) {
        return key.equals(form.get("key"));
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    private static JsonObject refusal(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 0);
        answer.addProperty("error", error);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
