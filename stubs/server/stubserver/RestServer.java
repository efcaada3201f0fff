// Stand-in for the app's REST server, which is not part of this project and can't be had here: the
// API that the app calls, on 127.0.0.1, keeping users, flats, their images and reports in memory.
// Failures name, under the tag of the form's EditText, the string resource that the app shows.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class RestServer {
    private static final String[] USER_FIELDS = {"id", "firstname", "lastname", "username", "phone", "email"};
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> flats = new ArrayList<>();
    public final List<byte[]> images = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    private final HttpServer server;

    public RestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            if (path.startsWith("/public/images/")) {
                body = images.get(Integer.parseInt(path.substring("/public/images/".length())));
            } else {
                body = answer(path, exchange).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject answer(String path, HttpExchange exchange) throws IOException, JSONException {
        JSONObject error = new JSONObject();
        JSONObject answer = new JSONObject().put("is_successful", false).put("error", error);
        if (path.startsWith("/public/user/userinfo/")) {
            JSONObject user = find(users, path.substring("/public/user/userinfo/".length()));
            return user == null ? answer.put("result", "There is no such user")
                    : success(answer, new JSONObject(user, USER_FIELDS));
        }
        JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (path) {
            case "/public/user/registeruser": {
                require(request, error, "firstname", "lastname", "username", "password", "phone", "email");
                for (JSONObject user : users) {
                    if (user.getString("username").equals(request.optString("username"))) {
                        error.put("username", "usernameTaken");
                    }
                }
                if (error.length() > 0) {
                    return answer;
                }
                users.add(request.put("id", users.size() + 1));
                return success(answer, new JSONObject(request, USER_FIELDS));
            }
            case "/public/user/edituser": {
                JSONObject user = find(users, request.optString("user_id"));
                if (user == null || !require(request, error, "firstname", "lastname", "phone", "email")) {
                    return answer;
                }
                for (String key : new String[]{"firstname", "lastname", "phone", "email"}) {
                    user.put(key, request.getString(key));
                }
                return success(answer, new JSONObject(user, USER_FIELDS));
            }
            case "/public/flat/addflat":
            case "/public/flat/editflat": {
                boolean add = path.endsWith("addflat");
                JSONObject flat = add ? new JSONObject() : find(flats, request.optString("id"));
                if (find(users, request.optString("user_id")) == null || flat == null
                        || !add && flat.getInt("user_id") != request.getInt("user_id")
                        || !require(request, error, "title", "description", "price")) {
                    return answer;
                }
                JSONArray sent = request.optJSONArray("images");
                if (add && (sent == null || sent.length() == 0)) {
                    return answer;
                }
                if (sent != null) {
                    JSONArray urls = new JSONArray();
                    for (int i = 0; i < sent.length(); i++) {
                        byte[] jpeg = Base64.getMimeDecoder().decode(sent.getString(i));
                        if (jpeg.length < 2 || jpeg[0] != (byte) 0xFF || jpeg[1] != (byte) 0xD8) {
                            return answer;
                        }
                        images.add(jpeg);
                        urls.put(url() + "/public/images/" + (images.size() - 1));
                    }
                    flat.put("images", urls);
                }
                if (add) {
                    flats.add(flat.put("id", flats.size() + 1).put("user_id", request.getInt("user_id")));
                }
                flat.put("ad_type", request.optString(add ? "offer_type" : "ad_type"));
                for (String key : new String[]{"title", "district", "description", "price"}) {
                    flat.put(key, request.getString(key));
                }
                flat.put("location", request.optString("location", flat.optString("location")));
                return success(answer, flat);
            }
            case "/public/reports/add_report":
                if (!require(request, error, "content")) {
                    return answer.put("error", new JSONObject());
                }
                reports.add(request.getString("content"));
                return answer.put("is_successful", true);
            default:
                throw new IllegalArgumentException(path);
        }
    }

    /** The object whose id is the given text, or null. */
    private static JSONObject find(List<JSONObject> objects, String id) {
        for (JSONObject object : objects) {
            if (object.optString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    /** Names each empty field in error; true when none is. */
    private static boolean require(JSONObject request, JSONObject error, String... keys) throws JSONException {
        for (String key : keys) {
            if (request.optString(key).trim().isEmpty()) {
                error.put(key, "fieldRequired");
            }
        }
        return error.length() == 0;
    }

    private static JSONObject success(JSONObject answer, JSONObject result) throws JSONException {
        answer.remove("error");
        return answer.put("is_successful", true).put("result", result);
    }
}
