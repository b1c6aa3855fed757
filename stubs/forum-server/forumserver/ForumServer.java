/*
 * Stand-in for the forum server that the app talks to: that server is a host these machines lack.
 * Plain Java, JDK only. Start: java stubs/forum-server/forumserver/ForumServer.java [port] [data file]
 * Every answer is computed from its data file (config flags, members, threads, posts) and from the
 * sessions it has open: each visitor gets a guest session cookie, which signing in makes a member's.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    private static final String[] GUEST = {};
    public final Map<String, String> config = new LinkedHashMap<>();
    public final List<String[]> members = new ArrayList<>();
    public final List<String[]> threads = new ArrayList<>();
    public final List<String[]> posts = new ArrayList<>();
    /** Open sessions: the cookie's value to the member's record, or GUEST. */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    private final Path data;
    private String[] forum;
    private final HttpServer http;

    public ForumServer(int port, Path data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(data)) {
            String[] record = line.split("\\|", -1);
            switch (record[0]) {
                case "config": config.put(record[1], record[2]); break;
                case "forum": forum = record; break;
                case "member": members.add(record); break;
                case "thread": threads.add(record); break;
                case "post": posts.add(record); break;
                default: break;
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.createContext("/avatars/", this::avatar);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceFirst(".*session=([^;]*).*", "$1");
        if (session == null || !sessions.containsKey(session)) {
            session = UUID.randomUUID().toString();
            sessions.put(session, GUEST);
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
        }
        String[] member = sessions.get(session);
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path) {
            case "/config":
                answer = json(config);
                break;
            case "/info":
                answer = json(map("name", forum[1], "description", forum[2]));
                break;
            case "/statistics":
                answer = member == GUEST && !"1".equals(config.get("guestStatistics"))
                        ? failure("Statistics are for members only") : json(statistics());
                break;
            case "/signin":
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String[] found = members.stream().filter(m -> m[2].equals(form.get("userName"))).findFirst().orElse(null);
                if (found == null || !found[3].equals(form.get("password"))) {
                    answer = failure("Wrong user name or password");
                } else {
                    sessions.put(session, found);
                    answer = json(map());
                }
                break;
            case "/user":
                answer = member == GUEST ? failure("Not signed in") : json(map("userId", Long.parseLong(member[1]),
                        "userName", member[2], "avatarUrl", member[4].isEmpty() ? null
                                : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatars/" + member[4]));
                break;
            case "/signout":
                sessions.remove(session);
                answer = json(map());
                break;
            default:
                send(exchange, 404, failure("No such page: " + path).getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Serves the avatar images; fetching an image opens no session. */
    private void avatar(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path avatar = data.resolveSibling("avatars").resolve(path.substring(path.lastIndexOf('/') + 1));
        if (Files.isRegularFile(avatar)) {
            send(exchange, 200, Files.readAllBytes(avatar));
        } else {
            send(exchange, 404, failure("No such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> statistics() {
        long active = posts.stream().map(p -> p[2]).distinct().count();
        long guests = sessions.values().stream().filter(s -> s == GUEST).count();
        return map("totalThreads", (long) threads.size(), "totalPosts", (long) posts.size(),
                "totalMembers", (long) members.size(), "activeMembers", active,
                "totalOnline", (long) sessions.size(), "guestOnline", guests);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("success", true);
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    private static String failure(String message) {
        Map<String, Object> map = map("message", message);
        map.put("success", false);
        return json(map);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Map<String, ?> map) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            json.append(value instanceof String ? quote((String) value) : String.valueOf(value));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8180,
                Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/forumserver/forum.txt"));
        System.out.println("Forum server on http://127.0.0.1:" + server.port());
    }
}
