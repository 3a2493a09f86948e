/*
 * Answers the app's login, user info and insert email posts from the users read out of a
 * comma-separated file, keeping emails it is sent in memory only. Unlike the https base URL that
 * ApiEndpoints uses by default, it listens on the loopback address over plain http, so only this
 * machine reaches it.
 */
package monitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement of the monitor server, which can't be reached from here: it answers login, user info
 * and insert email on this machine's loopback address, working from a small data file of users
 * (stubs/monitor/users.csv). Standalone: {@code java -cp target/classes monitor.MonitorServer PORT};
 * tests start it in-process on a free port.
 */
public class MonitorServer {
    public static final String DEFAULT_USERS = "stubs/monitor/users.csv";

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final HttpServer server;
    private volatile Map<String, String> lastForm;

    private static final class User {
        final String password;
        final String idImpianto;
        volatile String email;

        User(String password, String email, String idImpianto) {
            this.password = password;
            this.email = email;
            this.idImpianto = idImpianto;
        }
    }

    public MonitorServer(int port, Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] user = line.split(",");
            if (line.startsWith("#") || user.length != 4) continue;
            users.put(user[0], new User(user[1], user[2].equals("-") ? null : user[2], user[3]));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/monitorTC/", this::handle);
    }

    public void start() {
        server.start();
    }

    /** The base URL that the app's "monitor.url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/monitorTC/";
    }

    /** The values of the last form posted to any endpoint. */
    public Map<String, String> lastForm() {
        return lastForm;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(exchange.getRequestBody());
        lastForm = form;
        String endpoint = exchange.getRequestURI().getPath().substring("/monitorTC/".length());
        User user = users.get(String.valueOf(form.get("username")));
        if (endpoint.equals("login.php")) {
            boolean valid = user != null && user.password.equals(form.get("password"));
            answer(exchange, valid ? 200 : 401, valid ? "OK" : "Credenziali errate");
        } else if (user == null || !(endpoint.equals("userInfo.php") || endpoint.equals("insertEmail.php"))) {
            answer(exchange, 404, "Non trovato");
        } else if (endpoint.equals("userInfo.php")) {
            answer(exchange, 200, "{\"email\":" + quote(user.email) + ",\"username\":" + quote(form.get("username"))
                    + ",\"id_impianto\":" + quote(user.idImpianto) + "}");
        } else if (form.getOrDefault("email", "").trim().isEmpty()) {
            answer(exchange, 400, "Email mancante");
        } else {
            user.email = form.get("email").trim();
            answer(exchange, 200, "OK");
        }
    }

    private static Map<String, String> parse(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.transferTo(bytes);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String quote(String value) {
        if (value == null) return "null";
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        MonitorServer server = new MonitorServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : DEFAULT_USERS));
        server.start();
        System.out.println("Monitor server replacement at " + server.url());
    }
}
