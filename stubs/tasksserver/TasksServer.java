package tasksserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

/**
 * Small local replacement for Google's Tasks server, which can't be reached here. It serves the
 * two calls the app makes, tasklists().list() (GET tasks/v1/users/@me/lists) and
 * tasks().list(listId) (GET tasks/v1/lists/{listId}/tasks), on a loopback port, answering from a
 * JSON file that is read again for every request:
 * <pre>
 * {"lists": [{"id": "l1", "title": "Personal", "updated": "2026-12-01T10:00:00.000Z",
 *             "tasks": [{"id": "t1", "title": "Buy milk", "notes": "...", "status": "needsAction",
 *                        "due": "2026-12-17T00:00:00.000Z", "completed": "..."}]}]}
 * </pre>
 * As on the real server, a reply with nothing to list carries no "items". Point the app's tasks
 * root URL setting at {@link #rootUrl()}.
 */
public class TasksServer {
    private final HttpServer server;
    private final File data;

    public TasksServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/tasks/v1/", this::handle);
        server.start();
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").substring("/tasks/v1/".length());
        String[] parts = path.split("/");
        JsonObject answer = null;
        JsonArray lists = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("lists");
        if (path.equals("users/@me/lists")) {
            answer = page("tasks#taskLists");
            for (JsonElement list : lists) {
                JsonObject item = list.getAsJsonObject().deepCopy();
                item.remove("tasks");
                item.addProperty("kind", "tasks#taskList");
                answer.getAsJsonArray("items").add(item);
            }
        } else if (parts.length == 3 && parts[0].equals("lists") && parts[2].equals("tasks")) {
            for (JsonElement list : lists) {
                if (list.getAsJsonObject().get("id").getAsString().equals(parts[1])) {
                    answer = page("tasks#tasks");
                    JsonArray tasks = list.getAsJsonObject().getAsJsonArray("tasks");
                    for (JsonElement task : tasks == null ? new JsonArray() : tasks) {
                        JsonObject item = task.getAsJsonObject().deepCopy();
                        item.addProperty("kind", "tasks#task");
                        answer.getAsJsonArray("items").add(item);
                    }
                }
            }
        }
        if (answer != null && answer.getAsJsonArray("items").size() == 0) {
            answer.remove("items");
        }
        byte[] body = (answer == null ? "{\"error\": {\"code\": 404, \"message\": \"Not Found\"}}" : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject page(String kind) {
        JsonObject page = new JsonObject();
        page.addProperty("kind", kind);
        page.add("items", new JsonArray());
        return page;
    }
}
