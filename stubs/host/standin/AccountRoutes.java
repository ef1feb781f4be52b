/*
 * Maps the open sign-in, SMS, registration, reset and version paths, and the signed-in profile
 * paths, to handlers that read and change the seed JSON held by server. Sign-in and registration
 * answer a fresh token from server.newToken. Registration and reset need the code stored by an
 * earlier sms/send call for that mobile, and a matching code is removed once used.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The server stand-in's sign-in, registration, version and profile endpoints.
 */
class AccountRoutes {
    private final ServerStandIn server;

    AccountRoutes(ServerStandIn server) {
        this.server = server;
    }

    void register(Map<String, ServerStandIn.Route> open, Map<String, ServerStandIn.Route> signedIn) {
        open.put("n/repairman/login/mobileLogin", this::login);
        open.put("n/repairman/version/android", this::version);
        open.put("n/repairman/sms/send", this::sendSms);
        open.put("n/repairman/login/register", this::registerAccount);
        open.put("n/repairman/login/updatePwd", this::resetPassword);
        signedIn.put("userManage/getUserInfo", this::userInfo);
        signedIn.put("userManage/updateUserInfo", this::updateUserInfo);
        signedIn.put("userManage/updatePassword", this::updatePassword);
        signedIn.put("notification/index", request -> server.seed.getAsJsonArray("notifications"));
    }

    static JsonObject account(JsonObject seed, String mobile) {
        for (JsonElement account : seed.getAsJsonArray("accounts")) {
            if (mobile.equals(account.getAsJsonObject().get("mobile").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject tokenFor(String mobile) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", server.newToken(mobile));
        return data;
    }

    private JsonElement login(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        JsonObject account = account(server.seed, request.get("mobile"));
        if (account == null || !account.get("password").getAsString().equals(request.get("password"))) {
            throw new ServerStandIn.Refusal("手机号码或密码错误");
        }
        return tokenFor(request.get("mobile"));
    }

    private JsonElement version(ServerStandIn.Request request) {
        JsonObject version = server.seed.getAsJsonObject("version").deepCopy();
        String url = version.get("url").getAsString();
        if (url.startsWith("/")) {
            version.addProperty("url", server.base() + url.substring(1));
        }
        return version;
    }

    /** Plays the SMS gateway: the code is printed, as a phone would receive it. */
    private JsonElement sendSms(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String mobile = request.get("mobile").replaceAll("\\s", "");
        if (mobile.length() != 11) {
            throw new ServerStandIn.Refusal("手机号码有误");
        }
        server.newSmsCode(mobile);
        return new JsonObject();
    }

    private void checkSmsCode(String mobile, String code) throws ServerStandIn.Refusal {
        if (code.isEmpty() || !code.equals(server.smsCodes.get(mobile))) {
            throw new ServerStandIn.Refusal("验证码错误");
        }
        server.smsCodes.remove(mobile);
    }

    private JsonElement registerAccount(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String mobile = request.get("mobile");
        checkSmsCode(mobile, request.get("smsCode"));
        if (account(server.seed, mobile) != null) {
            throw new ServerStandIn.Refusal("该手机号码已注册");
        }
        JsonObject account = new JsonObject();
        account.addProperty("mobile", mobile);
        account.addProperty("username", mobile);
        account.addProperty("password", request.get("password"));
        account.addProperty("realname", request.get("realname"));
        server.seed.getAsJsonArray("accounts").add(account);
        return tokenFor(mobile);
    }

    private JsonElement resetPassword(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        String mobile = request.get("mobile");
        JsonObject account = account(server.seed, mobile);
        checkSmsCode(mobile, request.get("smsCode"));
        if (account == null) {
            throw new ServerStandIn.Refusal("该手机号码未注册");
        }
        account.addProperty("password", request.get("password"));
        return new JsonObject();
    }

    private JsonElement userInfo(ServerStandIn.Request request) {
        JsonObject info = request.account.deepCopy();
        info.remove("password");
        return info;
    }

    /** A key that is not sent leaves the stored value as it is. */
    private JsonElement updateUserInfo(ServerStandIn.Request request) {
        for (String key : new String[]{"realname", "grender", "qq", "email", "idNumber", "avatar"}) {
            if (request.params.containsKey(key)) {
                request.account.addProperty(key, request.params.get(key));
            }
        }
        return new JsonObject();
    }

    private JsonElement updatePassword(ServerStandIn.Request request) throws ServerStandIn.Refusal {
        if (!request.account.get("password").getAsString().equals(request.get("oldPassword"))) {
            throw new ServerStandIn.Refusal("当前密码错误");
        }
        request.account.addProperty("password", request.get("password"));
        return new JsonObject();
    }
}
