// Stand-in for the resort app's web service, which can't be had here: a small HTTP server on this
// machine that answers HomeView and SendFeedback from the resorts in resorts.json beside it, and serves
// the pictures in pictures/. Start it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
// -Dexec.mainClass=webservice.WebServiceStub [-Dexec.args=PORT]
package webservice;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServiceStub {

    /** The feedback received, each with its message, email and UserName. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    private final File dir;
    private final JSONObject resorts;
    private final HttpServer server;

    public WebServiceStub(int port, File dir) throws IOException, JSONException {
        this.dir = dir;
        resorts = new JSONObject(read(new File(dir, "resorts.json")));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/HomeView", exchange -> answer(exchange, homeView(form(exchange), exchange)));
        server.createContext("/SendFeedback", exchange -> answer(exchange, sendFeedback(form(exchange))));
        server.createContext("/pictures/", this::picture);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject homeView(Map<String, String> form, HttpExchange exchange) {
        String user = form.getOrDefault("UserName", "");
        JSONObject resort = resorts.optJSONObject(user);
        if (resort == null) {
            return new JSONObject(Map.of("Status", "Failure", "Message", "Unknown user " + user));
        }
        JSONArray data = new JSONArray();
        JSONArray pictures = resort.optJSONArray("Pictures");
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            JSONObject picture = pictures.optJSONObject(i);
            String name = picture.optString("PhotoName");
            data.put(new JSONObject(Map.of("HomeID", String.valueOf(i + 1), "UserID", resort.optString("UserID"),
                    "PhotoName", name, "CreatedAt", picture.optString("CreatedAt"), "DeletedAt", "",
                    "ImagePath", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pictures/" + name)));
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("Status", "Success");
        for (String key : new String[]{"HomeLatitude", "HomeLongitude", "PhoneNo", "EmailAddress"}) {
            answer.put(key, resort.optString(key));
        }
        answer.put("Data", data);
        return new JSONObject(answer);
    }

    private JSONObject sendFeedback(Map<String, String> form) {
        if (form.getOrDefault("message", "").trim().isEmpty()) {
            return new JSONObject(Map.of("Status", "Failure", "Message", "Empty feedback"));
        }
        feedback.add(form);
        System.out.println("Feedback from " + form.get("UserName") + " <" + form.get("email") + ">: " + form.get("message"));
        return new JSONObject(Map.of("Status", "Success"));
    }

    private void picture(HttpExchange exchange) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(new File(dir, "pictures"), name);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, Files.readAllBytes(file.toPath()));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new WebServiceStub(port, new File("stubs/webservice"));
        System.out.println("Web service stand-in on http://localhost:" + port + "/");
    }
}
