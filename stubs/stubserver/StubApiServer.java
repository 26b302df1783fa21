package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's own API server, which cannot be had: it answers every request the app
 * posts to /api from a JSON data file (songs, albums, artists, categories, banners, playlists,
 * users and their favourites), filtering, searching and paging for real. Answers use the wrapper
 * the app reads, {"Studio5": [...]}: the items, or an entry with "success" and "msg" ("-1"
 * unauthorised, "-2" blocked). At each song's url, /media/ID.wav, it serves a short tone that it
 * generates, so that songs play and end. Run: java stubserver.StubApiServer PORT DATA_FILE
 */
public class StubApiServer {
    private final JSONObject data;
    private final int pageSize;
    private final HttpServer server;
    /** What users sent: synced song ids and suggestions. */
    final Map<String, String> synced = new HashMap<>();
    final List<String> suggestions = new ArrayList<>();

    public StubApiServer(int port, File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        pageSize = data.getInt("page_size");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::handle);
        server.createContext("/media/", this::media);
        JSONArray songs = data.getJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            song.put("url", url().replace("/api", "/media/") + song.getString("id") + ".wav");
        }
    }

    public static void main(String[] args) throws Exception {
        StubApiServer server = new StubApiServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("Stub API server at " + server.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            answer = new JSONObject().put("Studio5", answer(form)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
        } catch (Exception e) {
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, answer.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** A song's sound: one second of a tone as 16-bit mono WAV; 404 for an unknown id. */
    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        try {
            if (!name.endsWith(".wav") || find(data.getJSONArray("songs"), "id", name.replace(".wav", "")) == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        int rate = 8000, samples = rate;
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        exchange.getResponseHeaders().add("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.capacity());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav.array());
        }
    }

    JSONArray answer(Map<String, String> form) throws JSONException {
        String method = form.getOrDefault("method", "");
        String userId = form.getOrDefault("user_id", "");
        String id = form.getOrDefault("id", "");
        String type = form.getOrDefault("type", "");
        String search = form.getOrDefault("search_text", "").replace("%20", " ").toLowerCase();
        int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));

        JSONObject user = null;
        if (!userId.isEmpty() || method.equals("get_favourite_post")) {
            user = find(data.getJSONArray("users"), "id", userId);
            if (user == null) return status("-1", "Please log in again");
            if (user.optBoolean("blocked")) return status("-2", "Your account has been blocked");
        }
        switch (method) {
            case "home_new": {
                JSONObject home = new JSONObject()
                        .put("banner", data.getJSONArray("banners"))
                        .put("albums", page(data.getJSONArray("albums"), 1))
                        .put("artists", page(data.getJSONArray("artists"), 1))
                        .put("latest", page(latest(), 1))
                        .put("trending", page(where(data.getJSONArray("songs"), "trending", "true"), 1));
                return new JSONArray().put(home);
            }
            case "album_list":
                return page(data.getJSONArray("albums"), page);
            case "artist_album_list":
                return page(where(data.getJSONArray("albums"), "artist_id", id), page);
            case "artist_list":
                return page(data.getJSONArray("artists"), page);
            case "cat_list":
                return page(data.getJSONArray("categories"), page);
            case "playlist":
                return page(data.getJSONArray("playlists"), page);
            case "latest":
                return page(latest(), page);
            case "song_list":
                return page(type.isEmpty() ? data.getJSONArray("songs")
                        : where(data.getJSONArray("songs"), type + "_id", id), page);
            case "get_favourite_post":
                JSONArray favourites = new JSONArray();
                JSONArray ids = user.getJSONArray("favourites");
                for (int i = 0; i < ids.length(); i++) {
                    favourites.put(find(data.getJSONArray("songs"), "id", ids.getString(i)));
                }
                return page(favourites, page);
            case "song_search":
                JSONArray songs = matching(data.getJSONArray("songs"), "title", search);
                JSONArray artists = matching(data.getJSONArray("artists"), "name", search);
                JSONArray albums = matching(data.getJSONArray("albums"), "name", search);
                switch (type) {
                    case "song":
                        return page(songs, page);
                    case "artist":
                        return page(artists, page);
                    case "album":
                        return page(albums, page);
                    default:
                        return new JSONArray().put(new JSONObject().put("songs", page(songs, 1))
                                .put("artists", page(artists, 1)).put("albums", page(albums, 1)));
                }
            case "app_version":
                return new JSONArray().put(data.getJSONObject("version"));
            case "app_details":
                return new JSONArray().put(data.getJSONObject("settings"));
            case "login":
                JSONObject account = find(data.getJSONArray("users"), "email", form.getOrDefault("email", ""));
                if (account == null || !account.getString("password").equals(form.get("password"))) {
                    return status("0", "Wrong email or password");
                }
                if (account.optBoolean("blocked")) return status("-2", "Your account has been blocked");
                return status("1", "Welcome " + account.getString("name")).put(new JSONObject()
                        .put("id", account.getString("id")).put("name", account.getString("name"))
                        .put("email", account.getString("email")));
            case "sync":
                synced.put(userId, form.getOrDefault("song_ids", ""));
                return status("1", "Synced");
            case "suggestion":
                String message = form.getOrDefault("message", "").trim();
                if (message.isEmpty()) return status("0", "Please write your suggestion");
                suggestions.add(message);
                return status("1", "Thank you for your suggestion");
            default:
                return status("0", "Unknown request " + method);
        }
    }

    private static JSONArray status(String success, String msg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success).put("msg", msg));
    }

    private JSONArray page(JSONArray items, int page) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(items.length(), page * pageSize); i++) {
            result.put(items.get(i));
        }
        return result;
    }

    /** Songs newest first: the data file lists them oldest first. */
    private JSONArray latest() throws JSONException {
        JSONArray songs = data.getJSONArray("songs");
        JSONArray result = new JSONArray();
        for (int i = songs.length() - 1; i >= 0; i--) result.put(songs.get(i));
        return result;
    }

    private static JSONArray where(JSONArray items, String key, String value) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) result.put(items.get(i));
        }
        return result;
    }

    private static JSONArray matching(JSONArray items, String key, String text) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).toLowerCase().contains(text)) result.put(items.get(i));
        }
        return result;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = where(items, key, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }
}
