/*
 * Serves the signed-in landlord, place, device, log, power and rate paths from tables in the seed
 * JSON held by server. Most handlers first resolve the landlord through owner, which refuses when
 * no owner row matches. ownedDevice returns only that landlord's rows, found by id when an id
 * param is sent, else by number. Device lists are filtered by village, house and status flag,
 * given place names by show, and split into pages of PAGE_SIZE. Delete, stopPower and bindRate
 * change the seed rows in place.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.Predicate;

/**
 * The server stand-in's landlord, location, device, log, power and rate endpoints. Devices are
 * kept under their landlord with their village, house and room ids; the names of the place are
 * added when a device is sent.
 */
class DeviceRoutes {
    /** Rows per page; the app asks for the next page only after more than 11. */
    static final int PAGE_SIZE = 12;
    private final ServerStandIn server;

    DeviceRoutes(ServerStandIn server) {
        this.server = server;
    }

    void register(Map<String, ServerStandIn.Route> signedIn) {
        signedIn.put("repairman/manage/owners", this::owners);
        signedIn.put("2.0/common/villages", this::villages);
        signedIn.put("repairman/manage/houses", this::houses);
        signedIn.put("repairman/manage/chargeDevices", r -> deviceList(r, "chargeDevices"));
        signedIn.put("repairman/manage/rechargeDevices", r -> deviceList(r, "rechargeDevices"));
        signedIn.put("repairman/manage/chargeDevice", r -> device(r, "chargeDevices"));
        signedIn.put("repairman/manage/rechargeDevice", r -> device(r, "rechargeDevices"));
        signedIn.put("repairman/manage/deleteChargeDevice", r -> delete(r, "chargeDevices"));
        signedIn.put("repairman/manage/deleteRechargeDevice", r -> delete(r, "rechargeDevices"));
        signedIn.put("repairman/manage/chargeDeviceConsumeLog", r -> log(r, "consumeLogs"));
        signedIn.put("repairman/manage/recordsOfConsumption", r -> log(r, "consumptionRecords"));
        signedIn.put("repairman/manage/chargeDeviceStartLog", r -> log(r, "startLogs"));
        signedIn.put("repairman/manage/stopPower", this::stopPower);
        signedIn.put("repairman/manage/listZoneDeviceConfig", r -> select("rates", rate -> true));
        signedIn.put("repairman/manage/bindZoneDeviceConfig", this::bindRate);
        signedIn.put("repairman/manage/bindCombo", this::bindRate);
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    JsonArray select(String table, Predicate<JsonObject> test) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : server.seed.getAsJsonArray(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row);
            }
        }
        return rows;
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement row : server.seed.getAsJsonArray(table)) {
            if (!value.isEmpty() && value.equals(text(row.getAsJsonObject(), key))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The landlord's row, or a refusal when the worker does not act for that landlord. */
    JsonObject owner(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject owner = find("owners", "ownerId", request.get("ownerId"));
        if (owner == null) {
            throw new ServerStandIn.Refusal("请先选择房东");
        }
        return owner;
    }

    private static JsonObject page(JsonArray rows, String pageNo) {
        int page = Math.max(1, pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo));
        int totalPage = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray datas = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            datas.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("datas", datas);
        data.addProperty("pageNo", page);
        data.addProperty("totalPage", totalPage);
        return data;
    }

    private JsonElement owners(ServerStandIn.Request request) {
        JsonObject data = page(server.seed.getAsJsonArray("owners"), request.get("pageNo"));
        return data.get("datas");
    }

    private JsonElement villages(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String ownerId = text(owner(request), "ownerId");
        JsonArray rows = new JsonArray();
        for (JsonElement element : select("villages", v -> ownerId.equals(text(v, "ownerId")))) {
            JsonObject village = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("villageId", text(village, "id"));
            row.addProperty("villageName", text(village, "name"));
            row.addProperty("cityName", text(village, "cityName"));
            row.addProperty("countyName", text(village, "countyName"));
            rows.add(row);
        }
        return rows;
    }

    private JsonElement houses(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        owner(request);
        String villageId = request.get("villageId");
        JsonArray rows = new JsonArray();
        for (JsonElement element : select("houses", h -> villageId.equals(text(h, "villageId")))) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            row.remove("rooms");
            rows.add(row);
        }
        return rows;
    }

    /** A device as the app reads it, with the names of its place. */
    JsonObject show(JsonObject device) {
        JsonObject shown = device.deepCopy();
        JsonObject village = find("villages", "id", text(device, "villageId"));
        JsonObject house = find("houses", "id", text(device, "houseId"));
        String roomName = "";
        if (house != null) {
            for (JsonElement room : house.getAsJsonArray("rooms")) {
                if (text(room.getAsJsonObject(), "id").equals(text(device, "roomId"))) {
                    roomName = text(room.getAsJsonObject(), "name");
                }
            }
        }
        if (village != null) {
            for (String key : new String[]{"provinceName", "cityName", "countyName"}) {
                shown.addProperty(key, text(village, key));
            }
            shown.addProperty("villageName", text(village, "name"));
        }
        shown.addProperty("houseName", house == null ? "" : text(house, "name"));
        shown.addProperty("roomName", roomName);
        if (text(device, "address").isEmpty() && village != null) {
            shown.addProperty("address", text(village, "cityName") + text(village, "countyName") + text(village, "name")
                    + shown.get("houseName").getAsString() + roomName);
        }
        return shown;
    }

    private JsonElement deviceList(ServerStandIn.Request request, String table) throws ServerStandIn.Refusal {
        String ownerId = text(owner(request), "ownerId");
        String villageId = request.get("villageId");
        String houseId = request.get("houseId");
        String status = request.get("status");
        JsonArray rows = new JsonArray();
        for (JsonElement element : select(table, d -> ownerId.equals(text(d, "ownerId"))
                && (villageId.isEmpty() || villageId.equals(text(d, "villageId")))
                && (houseId.isEmpty() || houseId.equals(text(d, "houseId")))
                && (!"1".equals(status) || !"0".equals(text(d, "flag")))
                && (!"2".equals(status) || "0".equals(text(d, "flag"))))) {
            rows.add(show(element.getAsJsonObject()));
        }
        return page(rows, request.get("pageNo"));
    }

    /** The landlord's device with this id or number. */
    JsonObject ownedDevice(ServerStandIn.Request request, String table) throws ServerStandIn.Refusal {
        String ownerId = text(owner(request), "ownerId");
        JsonObject device = request.params.containsKey("id") ? find(table, "id", request.get("id")) : find(table, "no", request.get("no"));
        return device != null && ownerId.equals(text(device, "ownerId")) ? device : null;
    }

    /** An unknown device answers code 1 with no data, which the app reads as not registered. */
    private JsonElement device(ServerStandIn.Request request, String table) throws ServerStandIn.Refusal {
        JsonObject device = ownedDevice(request, table);
        return device == null ? JsonNull.INSTANCE : show(device);
    }

    private JsonElement delete(ServerStandIn.Request request, String table) throws ServerStandIn.Refusal {
        JsonObject device = ownedDevice(request, table);
        if (device == null) {
            throw new ServerStandIn.Refusal("设备不存在");
        }
        server.seed.getAsJsonArray(table).remove(device);
        return new JsonObject();
    }

    private JsonElement log(ServerStandIn.Request request, String table) throws ServerStandIn.Refusal {
        owner(request);
        String deviceId = request.get("id");
        return page(select(table, row -> deviceId.equals(text(row, "deviceId"))), request.get("pageNo"));
    }

    private JsonElement stopPower(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject device = ownedDevice(request, "chargeDevices");
        if (device == null) {
            throw new ServerStandIn.Refusal("设备不存在");
        }
        device.addProperty("stopPower", request.get("stopPower"));
        return new JsonObject();
    }

    /** Binds rate templates (or none, with remoteConfigOn 0) to a meter found by its number. */
    private JsonElement bindRate(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject device = ownedDevice(request, "chargeDevices");
        if (device == null) {
            throw new ServerStandIn.Refusal("设备不存在");
        }
        device.addProperty("remoteConfigOn", request.get("remoteConfigOn"));
        String[] suffixes = {"", "1", "2"};
        for (String suffix : suffixes) {
            String rateId = request.get("remoteConfigType" + suffix);
            JsonObject rate = find("rates", "configType", rateId);
            if ("1".equals(request.get("remoteConfigOn")) && (rate != null || "-1".equals(rateId))) {
                device.addProperty("remoteConfigType" + suffix, rateId);
                device.addProperty("remoteConfigName" + suffix, rate == null ? "" : text(rate, "configName"));
            } else if (!"1".equals(request.get("remoteConfigOn"))) {
                device.addProperty("remoteConfigType" + suffix, "");
                device.addProperty("remoteConfigName" + suffix, "");
            }
        }
        return new JsonObject();
    }
}
