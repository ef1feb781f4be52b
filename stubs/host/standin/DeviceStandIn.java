/*
 * Plays a device over loopback TCP: one daemon thread accepts connections and gives each its own
 * thread, which keeps the lines between the request start and end markers, parses them as one JSON
 * object and writes back the framed reply that answer builds. answer is synchronized, so requests
 * change the kept fields one at a time, and those fields are volatile so other threads see them.
 * The address and port properties are set only on the first start call; later calls keep the same
 * socket and only reset the state. When answering is false the request is still read, then the
 * socket closes with no reply; text that is not JSON is printed and dropped. Unknown types answer
 * FAIL.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a meter or recharger, which can't be had: it listens on loopback at the port that
 * the app's settings mivorio.wifiIp and mivorio.remotePort are pointed at, reads one framed
 * request per connection and answers a framed reply that echoes "type". Its type and number come
 * from start(); what the app writes (name, secret, configuration, room Wi-Fi) is kept.
 */
public class DeviceStandIn {
    private static final String REQUEST_END = "------ request end ------";
    private static DeviceStandIn running;

    private final ServerSocket listener;
    public volatile String deviceType;
    public volatile String deviceNo;
    public volatile boolean supportInitConfig;
    public volatile String name = "";
    public volatile String secret = "";
    public volatile JsonObject config;
    public volatile String routerSsid = "";
    public volatile String routerPassword = "";
    public volatile String routerMac = "";
    public volatile String wifiPassword = "yugongdev";
    /** The room networks the device sees: ssid to mac. */
    public final Map<String, String> routers = new LinkedHashMap<>();
    /** Set to false to play a device that never answers. */
    public volatile boolean answering = true;

    /**
     * Starts the device (once per process; later calls give it the new type and number and a
     * fresh state) and points the app's settings at it.
     */
    public static synchronized DeviceStandIn start(String deviceType, String deviceNo, boolean supportInitConfig) throws IOException {
        if (running == null) {
            running = new DeviceStandIn();
            System.setProperty("mivorio.wifiIp", "127.0.0.1");
            System.setProperty("mivorio.remotePort", String.valueOf(running.listener.getLocalPort()));
        }
        running.deviceType = deviceType;
        running.deviceNo = deviceNo;
        running.supportInitConfig = supportInitConfig;
        running.name = "";
        running.secret = "";
        running.config = null;
        running.routerSsid = "";
        running.routerPassword = "";
        running.routerMac = "";
        running.answering = true;
        running.routers.clear();
        return running;
    }

    private DeviceStandIn() throws IOException {
        listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket connection = listener.accept();
                    new Thread(() -> serve(connection)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "device stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** The device's own access point: MIVORIO_, three letters of its kind, then its number. */
    public String ssid() {
        return ("house_recharger".equals(deviceType) ? "MIVORIO_HR_" : "MIVORIO_CD_") + deviceNo;
    }

    private void serve(Socket connection) {
        try (Socket socket = connection) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder request = new StringBuilder();
            boolean inside = false;
            for (String line; (line = reader.readLine()) != null && !line.equals(REQUEST_END); ) {
                if (inside) {
                    request.append(line);
                }
                inside = inside || line.equals("------ request start ------");
            }
            if (!answering) {
                return;
            }
            JsonObject reply = answer(JsonParser.parseString(request.toString()).getAsJsonObject());
            Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            writer.write("------ response start ------\r\n" + reply + "\r\n------ response end ------\r\n");
            writer.flush();
        } catch (IOException | RuntimeException e) {
            System.out.println("device stand-in: " + e);
        }
    }

    private static String text(JsonObject request, String key) {
        return DeviceRoutes.text(request, key);
    }

    synchronized JsonObject answer(JsonObject request) throws IOException {
        String type = text(request, "type");
        JsonObject reply = new JsonObject();
        reply.addProperty("type", type);
        reply.addProperty("code", "SUCCESS");
        switch (type) {
            case "getInfo":
                reply.addProperty("device_id", deviceNo);
                reply.addProperty("device_type", deviceType);
                reply.addProperty("name", name);
                reply.addProperty("wifi_ssid", ssid());
                reply.addProperty("wifi_password", wifiPassword);
                reply.addProperty("router_wifi_ssid", routerSsid);
                reply.addProperty("router_wifi_password", routerPassword);
                reply.addProperty("router_mac", routerMac);
                reply.addProperty("hardware_version", "1.0.0");
                reply.addProperty("software_version", "2.1.0");
                reply.addProperty("wifi_version", "1.2.0");
                reply.addProperty("support_init_config", String.valueOf(supportInitConfig));
                break;
            case "changeName":
                name = text(request, "name");
                break;
            case "changeSecret":
                secret = text(request, "secret");
                break;
            case "initConfig":
                config = request.deepCopy();
                config.remove("token");
                break;
            case "changeRouter":
                routerSsid = text(request, "ssid");
                routerPassword = text(request, "password");
                routerMac = text(request, "mac");
                reply.addProperty("ssid", routerSsid);
                reply.addProperty("password", routerPassword);
                break;
            case "changeWifi":
                wifiPassword = text(request, "password");
                break;
            case "getRouterList":
                JsonArray list = new JsonArray();
                for (Map.Entry<String, String> router : routers.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("ssid", router.getKey());
                    row.addProperty("mac", router.getValue());
                    list.add(row);
                }
                reply.add("router_list", list);
                break;
            case "getRemoteFile":
                reply.addProperty("url", text(request, "url"));
                if (text(request, "host").isEmpty()) {
                    reply.addProperty("code", "FAIL");
                } else {
                    reply.addProperty("data", relay(text(request, "host"), request.get("port").getAsInt(), text(request, "data")));
                }
                break;
            default:
                reply.addProperty("code", "FAIL");
        }
        return reply;
    }

    /** Sends the raw HTTP request on, as the device does for the phone, and gives the raw reply. */
    private static String relay(String host, int port, String httpRequest) throws IOException {
        try (Socket socket = new Socket(host, port)) {
            OutputStream out = socket.getOutputStream();
            out.write(httpRequest.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            in.transferTo(response);
            return response.toString(StandardCharsets.UTF_8);
        }
    }
}
