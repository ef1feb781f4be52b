package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The server stand-in's endpoints for installing: the landlord's places (counties, villages,
 * houses, rooms), adding houses and rooms, saving meters and rechargers, power meters' search,
 * delete and bind, and a device's configuration.
 */
class InstallRoutes {
    private static final String[][] METER_TYPES = {
            {"charge_device", "0", "单功能计费器"}, {"combo_charge_device", "1", "双功能计费器"}, {"power_device", "2", "电表"}};
    private final ServerStandIn server;
    private final DeviceRoutes devices;
    private int nextId = 1;

    InstallRoutes(ServerStandIn server, DeviceRoutes devices) {
        this.server = server;
        this.devices = devices;
    }

    void register(Map<String, ServerStandIn.Route> signedIn) {
        signedIn.put("repairman/manage/citiesForSearch", this::counties);
        signedIn.put("repairman/manage/rooms", this::rooms);
        signedIn.put("repairman/manage/addHouse", this::addHouse);
        signedIn.put("repairman/manage/addRooms", this::addRooms);
        signedIn.put("repairman/manage/addRoom", this::addRoom);
        signedIn.put("repairman/manage/addChargeDevice", this::saveMeter);
        signedIn.put("repairman/manage/saveComboChargeDevice", this::saveMeter);
        signedIn.put("repairman/manage/addPowerDevice", this::saveMeter);
        signedIn.put("repairman/manage/addRechargeDevice", this::saveRecharger);
        signedIn.put("repairman/manage/search", this::searchPowerMeters);
        signedIn.put("repairman/manage/delete", this::deletePowerMeter);
        signedIn.put("repairman/manage/bind", this::bind);
    }

    private String newId(String prefix) {
        return prefix + "n" + nextId++;
    }

    private static String text(JsonObject object, String key) {
        return DeviceRoutes.text(object, key);
    }

    /** The landlord's counties, each with its villages; the ids are numbers. */
    private JsonElement counties(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        JsonArray counties = new JsonArray();
        for (JsonElement element : devices.select("villages", v -> ownerId.equals(text(v, "ownerId")))) {
            JsonObject village = element.getAsJsonObject();
            JsonObject county = null;
            for (JsonElement known : counties) {
                if (known.getAsJsonObject().get("countyId").getAsString().equals(text(village, "countyId"))) {
                    county = known.getAsJsonObject();
                }
            }
            if (county == null) {
                county = new JsonObject();
                for (String level : new String[]{"province", "city", "county"}) {
                    county.addProperty(level + "Id", Integer.parseInt(text(village, level + "Id")));
                    county.addProperty(level + "Name", text(village, level + "Name"));
                }
                county.add("villageList", new JsonArray());
                counties.add(county);
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", text(village, "id"));
            row.addProperty("name", text(village, "name"));
            county.getAsJsonArray("villageList").add(row);
        }
        return counties;
    }

    private JsonObject ownedHouse(ServerStandIn.Request request, String key) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        JsonObject house = devices.find("houses", "id", request.get(key));
        JsonObject village = house == null ? null : devices.find("villages", "id", text(house, "villageId"));
        if (village == null || !ownerId.equals(text(village, "ownerId"))) {
            throw new ServerStandIn.Refusal("房屋不存在");
        }
        return house;
    }

    private JsonElement rooms(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        return ownedHouse(request, "houseId").getAsJsonArray("rooms");
    }

    /** A house in an existing village, or in a new village under the county given. */
    private JsonElement addHouse(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        JsonObject village = devices.find("villages", "id", request.get("villageId"));
        if (village == null && request.get("villageName").isEmpty()) {
            throw new ServerStandIn.Refusal("请选择小区");
        }
        if (village == null) {
            village = new JsonObject();
            village.addProperty("id", newId("v"));
            village.addProperty("name", request.get("villageName"));
            village.addProperty("ownerId", ownerId);
            for (String key : new String[]{"provinceId", "provinceName", "cityId", "cityName", "countyId", "countyName"}) {
                village.addProperty(key, request.get(key));
            }
            server.seed.getAsJsonArray("villages").add(village);
        } else if (!ownerId.equals(text(village, "ownerId"))) {
            throw new ServerStandIn.Refusal("小区不存在");
        }
        JsonObject house = new JsonObject();
        house.addProperty("id", newId("h"));
        house.addProperty("villageId", text(village, "id"));
        house.addProperty("name", request.get("name"));
        house.addProperty("type", request.get("type"));
        house.addProperty("remark", request.get("remark"));
        house.add("rooms", new JsonArray());
        server.seed.getAsJsonArray("houses").add(house);
        JsonObject data = new JsonObject();
        data.addProperty("id", text(house, "id"));
        data.addProperty("villageId", text(village, "id"));
        return data;
    }

    private JsonObject newRoom(JsonObject house, String name) {
        JsonObject room = new JsonObject();
        room.addProperty("id", newId("r"));
        room.addProperty("name", name);
        house.getAsJsonArray("rooms").add(room);
        return room;
    }

    /** roomList[0].name, roomList[1].name, … in order. */
    private JsonElement addRooms(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject house = ownedHouse(request, "id");
        for (int i = 0; request.params.containsKey("roomList[" + i + "].name"); i++) {
            newRoom(house, request.get("roomList[" + i + "].name"));
        }
        return new JsonObject();
    }

    private JsonElement addRoom(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        if (request.get("name").isEmpty()) {
            throw new ServerStandIn.Refusal("请输入房间名称");
        }
        return newRoom(ownedHouse(request, "houseId"), request.get("name"));
    }

    /**
     * Stores the device under the landlord and place given (a device with that number already
     * there is overwritten) and echoes the secret. With needTransferSecret, a device that was
     * already the landlord's answers searchInfo "exist" and its id.
     */
    private JsonObject save(ServerStandIn.Request request, String table, String deviceType, String name) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        if (request.get("no").isEmpty() || request.get("secret").isEmpty()) {
            throw new ServerStandIn.Refusal("设备编号或密钥为空");
        }
        JsonObject device = devices.find(table, "no", request.get("no"));
        boolean existed = device != null && ownerId.equals(text(device, "ownerId"));
        if (device == null) {
            device = new JsonObject();
            device.addProperty("id", newId(table.substring(0, 1)));
            device.addProperty("flag", "1");
            device.addProperty("requestTime", "");
            server.seed.getAsJsonArray(table).add(device);
        }
        device.addProperty("no", request.get("no"));
        device.addProperty("ownerId", ownerId);
        device.addProperty("name", name);
        device.addProperty("deviceType", deviceType);
        device.addProperty("secret", request.get("secret"));
        String roomId = "-1".equals(request.get("roomId")) ? "" : request.get("roomId");
        for (String[] key : new String[][]{{"villageId", request.get("villageId")}, {"houseId", request.get("houseId")},
                {"roomId", roomId}, {"address", request.get("address")}, {"routerSsid", request.get("routerSsid")},
                {"routerWifiPassword", request.get("routerWifiPassword")}, {"routerMac", request.get("routerMac")}}) {
            device.addProperty(key[0], key[1]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("secret", request.get("secret"));
        if ("1".equals(request.get("needTransferSecret")) && existed) {
            data.addProperty("searchInfo", "exist");
            data.addProperty("id", text(device, "id"));
        }
        return data;
    }

    private JsonElement saveMeter(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        for (String[] type : METER_TYPES) {
            if (type[0].equals(request.get("deviceType"))) {
                JsonObject data = save(request, "chargeDevices", type[1], type[2]);
                JsonObject meter = devices.find("chargeDevices", "no", request.get("no"));
                meter.addProperty("powerStatus", "0");
                meter.addProperty("stopPower", "0");
                String[] suffixes = {"", "1", "2"};
                meter.addProperty("remoteConfigOn", request.get("remoteConfigOn"));
                for (String suffix : suffixes) {
                    JsonObject rate = devices.find("rates", "configType", request.get("remoteConfigType" + suffix));
                    meter.addProperty("remoteConfigType" + suffix, request.get("remoteConfigType" + suffix));
                    meter.addProperty("remoteConfigName" + suffix, rate == null ? "" : text(rate, "configName"));
                }
                return data;
            }
        }
        throw new ServerStandIn.Refusal("设备类型有误");
    }

    private JsonElement saveRecharger(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        return save(request, "rechargeDevices", "", request.get("name"));
    }

    /** The power meters bound to that house (and room, when one is given). */
    private JsonElement searchPowerMeters(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        String houseId = request.get("houseId");
        String roomId = request.get("roomId");
        JsonArray found = new JsonArray();
        for (JsonElement element : devices.select("chargeDevices", d -> ownerId.equals(text(d, "ownerId"))
                && "2".equals(text(d, "deviceType")) && houseId.equals(text(d, "houseId"))
                && (roomId.isEmpty() || roomId.equals(text(d, "roomId"))))) {
            JsonObject row = new JsonObject();
            row.addProperty("deviceId", text(element.getAsJsonObject(), "no"));
            found.add(row);
        }
        return found;
    }

    private JsonElement deletePowerMeter(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject meter = devices.ownedDevice(request, "chargeDevices");
        if (meter == null) {
            throw new ServerStandIn.Refusal("电表不存在");
        }
        server.seed.getAsJsonArray("chargeDevices").remove(meter);
        return new JsonObject();
    }

    /** Binds a power meter to the house (and room) with its starting reading. */
    private JsonElement bind(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String ownerId = text(devices.owner(request), "ownerId");
        JsonObject meter = devices.find("chargeDevices", "id", request.get("powerDevice"));
        if (meter == null || !ownerId.equals(text(meter, "ownerId"))) {
            throw new ServerStandIn.Refusal("电表不存在");
        }
        ownedHouse(request, "houseId");
        meter.addProperty("houseId", request.get("houseId"));
        meter.addProperty("roomId", request.get("roomId"));
        meter.addProperty("initialAmount", request.get("initialAmount"));
        return new JsonObject();
    }

    /**
     * A meter's configuration, for the device: code SUCCESS, type initConfig and the meter's
     * rates, when the number and the secret saved with it match; otherwise code FAIL.
     */
    static JsonObject deviceConfig(JsonObject seed, Map<String, String> params) {
        JsonObject answer = new JsonObject();
        for (JsonElement element : seed.getAsJsonArray("chargeDevices")) {
            JsonObject meter = element.getAsJsonObject();
            if (text(meter, "no").equals(params.get("device_id")) && !text(meter, "secret").isEmpty()
                    && text(meter, "secret").equals(params.get("secret"))) {
                answer.addProperty("code", "SUCCESS");
                answer.addProperty("type", "initConfig");
                answer.addProperty("device_id", text(meter, "no"));
                for (String key : new String[]{"deviceType", "remoteConfigOn", "remoteConfigType", "remoteConfigType1", "remoteConfigType2"}) {
                    answer.addProperty(key, text(meter, key));
                }
                return answer;
            }
        }
        answer.addProperty("code", "FAIL");
        answer.addProperty("message", "设备未注册或密钥错误");
        return answer;
    }
}
