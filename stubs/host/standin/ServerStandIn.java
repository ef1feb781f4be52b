package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on loopback with its
 * state in memory, seeded from standin/seed.json. It answers in the envelope the app reads,
 * {"code":1,"data":...}, or another code with "message"; -1 for a missing or unknown
 * access_token. It also keeps files (the app package, uploaded pictures) under /files/, and
 * stands in for object storage's PutObject (PUT /bucket/key).
 */
public class ServerStandIn {
    /** A refusal that the app shows as the server's message. */
    static class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }

    /** One request: its parameters and, for calls that need a token, the signed-in account. */
    static class Request {
        final Map<String, String> params;
        JsonObject account;

        Request(Map<String, String> params) {
            this.params = params;
        }

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    interface Route {
        JsonElement handle(Request request) throws Refusal;
    }

    private static ServerStandIn running;

    private final HttpServer server;
    private final Map<String, Route> open = new HashMap<>();
    private final Map<String, Route> signedIn = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    /** Counts the app's API requests, so that a test can see that nothing was sent. */
    public final AtomicInteger requests = new AtomicInteger();

    JsonObject seed;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();

    /**
     * Starts the stand-in once per process and points the app's settings at it; later calls give
     * the same server back with its state laid anew from the seed.
     */
    public static synchronized ServerStandIn start() throws IOException {
        if (running == null) {
            running = new ServerStandIn();
            System.setProperty("mivorio.key", running.base() + "app/");
            System.setProperty("mivorio.key_initConfig_url", running.base() + "device/get_device_config.php");
            System.setProperty("mivorio.oss_endpoint", running.base().replaceAll("/$", ""));
            System.setProperty("mivorio.oss_access_key_id", "standin");
            System.setProperty("mivorio.oss_access_key_secret", "standin");
        }
        running.reset();
        return running;
    }

    private ServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        new AccountRoutes(this).register(open, signedIn);
        DeviceRoutes devices = new DeviceRoutes(this);
        devices.register(signedIn);
        new InstallRoutes(this, devices).register(signedIn);
    }

    /** http://127.0.0.1:port/ */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Lays the state anew from the seed file. */
    public synchronized void reset() {
        try (InputStream in = ServerStandIn.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        smsCodes.clear();
        files.clear();
        files.put("service.apk", "new app package".getBytes(StandardCharsets.UTF_8));
        requests.set(0);
    }

    public synchronized JsonObject seed() {
        return seed;
    }

    /** The last code that the SMS gateway sent to this number, or null. */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    String newSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": your code is " + code);
        return code;
    }

    String newToken(String mobile) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, mobile);
        return token;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        byte[] answer;
        int status = 200;
        String type = "application/json;charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                answer = files.get(path.substring(7));
                type = "application/octet-stream";
            } else if (path.equals("/device/get_device_config.php")) {
                Map<String, String> params = parseForm(new String(body, StandardCharsets.UTF_8));
                answer = InstallRoutes.deviceConfig(seed, params).toString().getBytes(StandardCharsets.UTF_8);
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                // Object storage: PutObject to /bucket/key keeps the bytes as the file bucket/key.
                files.put(path.substring(1), body);
                // The ETag here is the hex of the body's Java array hash code, not the content's
                // MD5 that object storage's PutObject gives for a simple upload. Any PUT path is
                // also kept with no check of the request's signature, bucket or keys, where the
                // real service refuses an unsigned or wrongly signed request.
                exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
                exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
                answer = new byte[0];
                type = "application/xml";
            } else if (path.startsWith("/app/")) {
                requests.incrementAndGet();
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                answer = answer(path.substring(5), new Request(params)).getBytes(StandardCharsets.UTF_8);
            } else {
                answer = "not found".getBytes(StandardCharsets.UTF_8);
                status = 404;
                type = "text/plain";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String endpoint, Request request) {
        JsonObject envelope = new JsonObject();
        Route route = open.get(endpoint);
        if (route == null && signedIn.containsKey(endpoint)) {
            String mobile = tokens.get(request.get("access_token"));
            if (mobile == null) {
                envelope.addProperty("code", -1);
                envelope.addProperty("message", "请重新登录");
                return envelope.toString();
            }
            request.account = AccountRoutes.account(seed, mobile);
            route = signedIn.get(endpoint);
        }
        if (route == null) {
            envelope.addProperty("code", 404);
            envelope.addProperty("message", "接口不存在：" + endpoint);
            return envelope.toString();
        }
        try {
            JsonElement data = route.handle(request);
            envelope.addProperty("code", 1);
            envelope.add("data", data);
        } catch (Refusal refusal) {
            envelope.addProperty("code", 2);
            envelope.addProperty("message", refusal.getMessage());
        }
        return new Gson().toJson(envelope);
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
