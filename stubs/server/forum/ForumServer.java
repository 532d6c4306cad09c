// Stand-in for the forum server the app talks to: JDK-only, JSON over HTTP on this machine, its data
// in a properties file (forum-data.properties beside this folder). Started by hand with
//   java stubs/server/forum/ForumServer.java PORT DATAFILE
// and in-process by the tests. Every answer is {"success":true,"data":{...}} or
// {"success":false,"message":"..."}.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
    /** The forum's data; statistics are counted from it at each call. */
    public final Properties data = new Properties();
    /** Open sessions: session id to member id. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Forum server on http://localhost:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(exchange.getRequestURI().getPath(), form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String offline = data.getProperty("offline", "");
        if (!offline.isEmpty()) {
            return failure(offline);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (path) {
            case "/config":
                for (String key : data.stringPropertyNames()) {
                    if (key.startsWith("flag.")) {
                        answer.put(key.substring(5), data.getProperty(key));
                    }
                }
                return success(answer);
            case "/signin":
                for (String key : data.stringPropertyNames()) {
                    String[] member = data.getProperty(key).split("\\|", -1);
                    if (key.startsWith("member.") && member[0].equals(form.get("userName"))
                            && member[1].equals(form.get("password"))) {
                        String session = UUID.randomUUID().toString();
                        sessions.put(session, key.substring(7));
                        answer.put("userId", key.substring(7));
                        answer.put("userName", member[0]);
                        answer.put("avatarUrl", member[2]);
                        answer.put("session", session);
                        return success(answer);
                    }
                }
                return failure("Wrong user name or password.");
            case "/signout":
                String session = form.get("session");
                return session != null && sessions.remove(session) != null ? success(answer) : failure("Not signed in.");
            case "/statistics":
                int threads = 0, posts = 0, members = 0;
                Set<String> authors = new HashSet<>();
                for (String key : data.stringPropertyNames()) {
                    if (key.startsWith("member.")) {
                        members++;
                    } else if (key.startsWith("thread.")) {
                        threads++;
                        for (String author : data.getProperty(key).split("\\|", -1)[1].split(",")) {
                            if (!author.isBlank()) {
                                posts++;
                                authors.add(author.trim());
                            }
                        }
                    }
                }
                // A count with no data behind it (no threads, no members) is left out.
                if (threads > 0) {
                    answer.put("totalThreads", threads);
                    answer.put("totalPosts", posts);
                    answer.put("activeMembers", authors.size());
                }
                if (members > 0) {
                    answer.put("totalMembers", members);
                    answer.put("totalOnline", new HashSet<>(sessions.values()).size());
                }
                return success(answer);
            default:
                return failure("Unknown call: " + path);
        }
    }

    private static String success(Map<String, Object> data) {
        return "{\"success\":true,\"data\":" + json(data) + "}";
    }

    private static String failure(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String json(Map<String, Object> map) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        map.forEach((name, value) -> object.add(quote(name) + ":" + (value instanceof String ? quote((String) value) : value)));
        return object.toString();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
