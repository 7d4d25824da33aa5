// Stand-in for the Blogger v3 JSON API, which these machines can't reach: a small HTTP server on
// loopback serving the posts of a data file (posts.json beside it). It lists posts newest first
// with paging, the labels filter and search, returns one post by id, refuses requests without a
// key, and serves the posts' images (image.png, a plain placeholder) itself.
package blogger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each request rereads the data file, sorts its posts newest first by published time and points
 * root-relative image sources at this server. It then either returns one post by id or filters by
 * label and search words and cuts out a page. Any exception becomes a 400 JSON error body.
 */
public class BloggerServer {
    public static final File DATA = new File("stubs/blogger/posts.json");
    static final File IMAGE = new File("stubs/blogger/image.png");
    static final String BLOGS = "/blogger/v3/blogs/";

    private final HttpServer server;
    private final File data;

    /** Serves the posts of the data file, read again on every request; port 0 picks a free one. */
    public BloggerServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    /** The blog's API address, for util.Html.blogApi. */
    public String blogApi() {
        return host() + BLOGS + "sample";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                send(ex, 200, Files.readAllBytes(IMAGE.toPath()));
                return;
            }
            // The blog id segment is never checked, so any id serves the same posts, whereas the
            // real API answers an unknown blog with an error.
            String[] parts = path.startsWith(BLOGS) ? path.substring(BLOGS.length()).split("/") : new String[0];
            if (parts.length < 2 || parts.length > 3 || !parts[1].equals("posts")) {
                error(ex, 404, "Not Found");
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (query.getOrDefault("key", "").isEmpty()) {
                error(ex, 400, "Missing API key");
                return;
            }
            List<JSONObject> posts = posts();
            if (parts.length == 3 && !parts[2].equals("search")) {
                for (JSONObject post : posts) {
                    if (post.get("id").equals(parts[2])) {
                        json(ex, 200, post);
                        return;
                    }
                }
                error(ex, 404, "Not Found");
                return;
            }
            List<JSONObject> found = new ArrayList<>();
            String label = query.get("labels");
            String[] words = parts.length == 3 ? query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+") : new String[0];
            for (JSONObject post : posts) {
                if (label != null && !((JSONArray) post.get("labels")).contains(label)) {
                    continue;
                }
                String text = (post.get("title") + " " + ((String) post.get("content")).replaceAll("<[^>]*>", " ")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    found.add(post);
                }
            }
            // The page token is a decimal index into the filtered list, unlike the real API's
            // opaque token. A token that is not a number throws and comes back as a 400.
            int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
            int max = Integer.parseInt(query.getOrDefault("maxResults", "10"));
            int to = Math.min(found.size(), from + max);
            JSONObject body = new JSONObject();
            body.put("kind", "blogger#postList");
            body.put("items", new JSONArray());
            ((JSONArray) body.get("items")).addAll(found.subList(Math.min(from, to), to));
            if (to < found.size()) {
                body.put("nextPageToken", String.valueOf(to));
            }
            json(ex, 200, body);
        } catch (Exception e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    /** The data file's posts, newest first, with image paths pointing at this server. */
    private List<JSONObject> posts() throws Exception {
        JSONArray items;
        try (Reader r = new FileReader(data, StandardCharsets.UTF_8)) {
            items = (JSONArray) ((JSONObject) new JSONParser().parse(r)).get("items");
        }
        List<JSONObject> posts = new ArrayList<>();
        for (Object o : items) {
            JSONObject post = (JSONObject) o;
            post.put("content", ((String) post.get("content")).replace("src=\"/", "src=\"" + host() + "/"));
            posts.add(post);
        }
        posts.sort(Comparator.comparing((JSONObject p) -> OffsetDateTime.parse((String) p.get("published"))).reversed());
        return posts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        JSONObject error = new JSONObject();
        error.put("code", code);
        error.put("message", message);
        JSONObject body = new JSONObject();
        body.put("error", error);
        json(ex, code, body);
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, code, body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
