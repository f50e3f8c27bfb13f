// Stand-in for the app server (not reachable here): it answers POST /version/getAPP with
// {"status":1,"info":"","data":{version}} for the platform and app asked, from a versions file
// (a JSON array of {"platform","app","versionCode","versionName","versionDescribe","apk"}), where
// "apk" names a file beside the versions file that it serves at /apk/<name>; unknown apps get status 0.
// Run: java -cp target/classes:<gson jar> standin.AppServer <port> stubs/standin/versions.json
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AppServer {
    private final HttpServer server;
    private final File versions;

    public AppServer(int port, File versions) throws IOException {
        this.versions = versions;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/version/getAPP", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) {
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                send(exchange, "application/json; charset=UTF-8", version(form.get("platform"), form.get("app"),
                        "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/apk/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File apk = new File(AppServer.this.versions.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
                if (apk.isFile()) {
                    send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        new AppServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("app server on 127.0.0.1:" + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    String version(String platform, String app, String base) throws IOException {
        Gson gson = new Gson();
        JsonObject response = new JsonObject();
        response.addProperty("status", 0);
        response.addProperty("info", "没有该应用的版本信息");
        for (JsonElement element : gson.fromJson(new String(Files.readAllBytes(versions.toPath()), StandardCharsets.UTF_8), JsonArray.class)) {
            JsonObject version = element.getAsJsonObject();
            if (version.get("platform").getAsString().equals(platform) && version.get("app").getAsString().equals(app)) {
                version.addProperty("url", base + "/apk/" + version.get("apk").getAsString());
                response.addProperty("status", 1);
                response.addProperty("info", "");
                response.add("data", version);
            }
        }
        return gson.toJson(response);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
