/*
 * Stand-in for the app's API server, which can't be had here: a small HTTP server (JDK and Gson
 * only) that answers every endpoint the screens call from its own data file, api-data.json beside
 * it. There is no SMS here, so get_phone_code prints the code to the log, and tests read it with
 * lastCode. Images named in the data are served as solid PNGs of their stored colour.
 * Usage: java apiserver.ApiServer [PORT] (0 or nothing picks a free port).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public final class ApiServer {

    public static final String DATA_FILE = "stubs/apiserver/api-data.json";

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;

    private ApiServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API server at " + server.address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored data; changes take effect at the next request. */
    public JsonObject data() {
        return data;
    }

    /** The code last sent to a phone, as a real SMS would have shown it. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring(8).replace(".png", "");
                JsonElement colour = data.getAsJsonObject("images").get(name);
                if (colour == null) {
                    reply(exchange, 404, "image/png", new byte[0]);
                    return;
                }
                reply(exchange, 200, "image/png", png(Color.decode(colour.getAsString())));
                return;
            }
            Map<String, String> args = args(exchange);
            JsonObject answer = answer(path.substring(path.lastIndexOf("/api/") + 5), args, exchange.getRequestHeaders().getFirst("Host"));
            if (answer == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String endpoint, Map<String, String> args, String host) {
        String product = args.getOrDefault("product_id", "");
        switch (endpoint) {
            case "user/get_phone_code": {
                String phone = args.getOrDefault("phone", "");
                if (phone.isEmpty()) return result(10001, "请填写手机号", null);
                String code = String.format("%06d", random.nextInt(1000000));
                String id = String.valueOf(nextId++);
                codes.put(id, new String[]{phone, code});
                lastCodes.put(phone, code);
                System.out.println("verify code for " + phone + ": " + code);
                JsonObject body = new JsonObject();
                body.addProperty("verifycode_id", id);
                return result(200, "ok", body);
            }
            case "user/add_user": {
                String phone = args.getOrDefault("phone", "");
                if (!codeMatches(args, phone)) return result(10002, "验证码错误", null);
                if (user(phone) != null) return result(10004, "该手机号已注册", null);
                JsonObject user = new JsonObject();
                user.addProperty("id", String.valueOf(nextId++));
                user.addProperty("phone", phone);
                user.addProperty("password", args.get("password"));
                user.addProperty("email", "");
                user.addProperty("download_id", args.getOrDefault("download_id", "0"));
                data.getAsJsonArray("users").add(user);
                return result(200, "ok", uid(user));
            }
            case "user/login": {
                JsonObject user = user(args.getOrDefault("phone", ""));
                if (user == null || !user.get("password").getAsString().equals(args.get("password"))) {
                    return result(10005, "手机号或密码错误", null);
                }
                JsonObject body = new JsonObject();
                for (String key : new String[]{"id", "phone", "email"}) body.add(key, user.get(key));
                return result(200, "ok", body);
            }
            case "user/update_password": {
                String phone = args.getOrDefault("phone", "");
                JsonObject user = user(phone);
                if (!codeMatches(args, phone)) return result(10002, "验证码错误", null);
                if (user == null) return result(10006, "该手机号未注册", null);
                user.addProperty("password", args.get("password"));
                return result(200, "ok", uid(user));
            }
            case "user/add_app_download": {
                JsonObject download = new JsonObject();
                for (Map.Entry<String, String> arg : args.entrySet()) download.addProperty(arg.getKey(), arg.getValue());
                data.getAsJsonArray("downloads").add(download);
                return result(200, "ok", null);
            }
            case "resource.course/get_course_list":
                return list(courses(args), args.getOrDefault("curr", "1"), args.getOrDefault("limits", "10"));
            case "product/get_loading_list":
            case "product/get_advertising_list": {
                JsonArray entries = new JsonArray();
                for (JsonElement element : data.getAsJsonArray(endpoint.endsWith("loading_list") ? "loading" : "ads")) {
                    JsonObject entry = element.getAsJsonObject();
                    if (!entry.get("product_id").getAsString().equals(product)) continue;
                    entry = entry.deepCopy();
                    entry.addProperty("bigimg", "http://" + host + "/images/" + entry.get("image").getAsString() + ".png");
                    entries.add(entry);
                }
                if (entries.size() == 0) return result(10003, "暂无数据", null);
                return list(entries, args.getOrDefault("page", "1"), args.getOrDefault("limits", "10"));
            }
            case "product/get_service_info":
                return result(200, "ok", data.get("service_info"));
            case "price.product/shopping": {
                JsonArray packages = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("packages")) {
                    if (element.getAsJsonObject().get("product_id").getAsString().equals(product)) packages.add(element);
                }
                if (packages.size() == 0) return result(10003, "暂无套餐", null);
                JsonObject body = new JsonObject();
                body.add("list", packages);
                body.add("service_phone", data.get("service_phone"));
                return result(200, "ok", body);
            }
            case "product/get_version": {
                JsonElement version = data.getAsJsonObject("versions").get(product);
                return version == null ? result(10003, "暂无版本", null) : result(200, "ok", version);
            }
            default:
                return null;
        }
    }

    /** Courses of a topic (zhuanti_id), else of a grade and subject, ordered as order_by asks. */
    private JsonArray courses(Map<String, String> args) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            boolean matches = args.containsKey("zhuanti_id")
                    ? course.get("zhuanti_id").getAsString().equals(args.get("zhuanti_id"))
                    : course.get("nianji_id").getAsString().equals(args.get("nianji_id"))
                    && course.get("xueke_id").getAsString().equals(args.get("xueke_id"));
            if (matches) found.add(course);
        }
        // order_by 2: newest first (highest id); anything else: oldest first.
        Comparator<JsonObject> byId = Comparator.comparingInt(course -> course.get("id").getAsInt());
        found.sort("2".equals(args.get("order_by")) ? byId.reversed() : byId);
        JsonArray courses = new JsonArray();
        found.forEach(courses::add);
        return courses;
    }

    private boolean codeMatches(Map<String, String> args, String phone) {
        String[] sent = codes.get(args.getOrDefault("verifycode_id", ""));
        return sent != null && sent[0].equals(phone) && sent[1].equals(args.get("verifycode"));
    }

    private JsonObject user(String phone) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (element.getAsJsonObject().get("phone").getAsString().equals(phone)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject uid(JsonObject user) {
        JsonObject body = new JsonObject();
        body.add("uid", user.get("id"));
        return body;
    }

    /** One page (1-based) of the entries, as {code, msg, data: {list, total}}. */
    private static JsonObject list(JsonArray entries, String page, String limits) {
        long size = Long.parseLong(limits);
        long from = (Long.parseLong(page) - 1) * size;
        JsonArray list = new JsonArray();
        for (long i = from; i < entries.size() && i < from + size; i++) list.add(entries.get((int) i));
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("total", entries.size());
        return result(200, "ok", body);
    }

    private static JsonObject result(int code, String msg, JsonElement body) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (body != null) result.add("data", body);
        return result;
    }

    private static Map<String, String> args(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> args = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                args.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return args;
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
