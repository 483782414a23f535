// Stand-in for the app's server at https://api.example (it can't be had): serves the
// ad-settings text, the theme list and the theme videos and thumbnails, all from the
// files in its data folder.
// Run: java ApiServer.java <port> <data folder> <settings file> <key store> <password>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final String VIDEOS = "SamRivers_color_caller_screen";

    public static void main(String[] args) throws Exception {
        Path data = Path.of(args[1]).toAbsolutePath().normalize();
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(Path.of(args[2]))) {
            settings.load(in);
        }
        char[] password = args[4].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[3]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/getvideostatusfortest.php", exchange -> themes(exchange, data, settings));
        server.createContext("/", exchange -> file(exchange, data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("api.example stand-in serving " + data + " on port " + args[0]);
    }

    /** POST package and password: the theme videos as JSON, when both match the settings. */
    static void themes(HttpExchange exchange, Path data, Properties settings) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        if (!exchange.getRequestMethod().equals("POST")
                || !settings.getProperty("package").equals(form.get("package"))
                || !settings.getProperty("password").equals(form.get("password"))) {
            send(exchange, 403, "text/plain", "Refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/" + VIDEOS + "/";
        String posts;
        try (Stream<Path> files = Files.list(data.resolve(VIDEOS))) {
            posts = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".mp4")).sorted()
                    .map(n -> "{\"file_name\":\"" + base + n + "\"}").collect(Collectors.joining(","));
        }
        send(exchange, 200, "application/json", ("{\"data\":{\"posts\":[" + posts + "]}}").getBytes(StandardCharsets.UTF_8));
    }

    /** GET a file of the data folder: the ad settings, a video or a thumbnail. */
    static void file(HttpExchange exchange, Path data) throws IOException {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".webp") ? "image/webp"
                : name.endsWith(".html") ? "text/html" : "text/plain";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
