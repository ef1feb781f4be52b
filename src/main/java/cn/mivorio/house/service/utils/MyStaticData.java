/*
 * Holds process-wide mutable state shared through static fields: the session token and device id
 * that MyHttpConn adds to requests, the istoLogin flag that limits loginAgain to one redirect, and
 * values from the user and device. Also builds lookup tables that turn server code strings into
 * display labels. All tables are filled once in the static initializer when the class first loads.
 * Any code can still change them later.
 */
package cn.mivorio.house.service.utils;

import java.util.HashMap;
import java.util.Map;

public class MyStaticData {

	public static String access_token = "";//用户操作令牌
	public static boolean isFrist = true;
    public static boolean isVersionFrist = true;
	public static boolean isDowning = false;//true==downloading;false==not downloading
	public static String device_id = "";//设备id
    public static String mobile = "";
    public static String device_name;
	
	public static boolean istoLogin = true;//需要token的请求，如果 token过期，需要回到登陆页面

	public static String push_task_id = "";
	public static String push_own_id = "";
	public static String version_name = "";
    public static String user_name = "";
	public static String mine_id = "";
	public static String head_avatar = "";
    public static String wifi_password;
    /**
     * Mutable copy that starts equal to the WARNMONEY constant; code that changes it leaves
     * WARNMONEY unchanged.
     */
    public static String warn_money = "2";

    public static final String WARNMONEY = "2";
    public static final String DEVICECHARGE = "charge_device";
    public static final String DEVICECOMCHARGE = "combo_charge_device";
    public static final String DEVICETPOWER = "power_device";
    public static final String DEVICERECHARGE = "house_recharger";

    public static String flag_mark = "1";
    public static String staff_owner_id = "";
    public static String staff_owner_name = "";

    public static final int pageNum = 11;
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String PREFERENCESTRING = "oolock_service_data";

    /**
     * Plain HashMaps keyed by the string codes the server sends; a code with no entry makes get
     * return null, so callers must handle a missing label.
     */
    public static Map<String,String> rentMap = new HashMap<>();
    public static Map<String,String> sexMap = new HashMap<>();
    public static Map<String,String> cardTaskMap = new HashMap<>();
    public static Map<String,String> cardStatusMap = new HashMap<>();
    public static Map<String,String> payWayMap = new HashMap<>();
    public static Map<String,String> cashStateMap = new HashMap<>();
    public static Map<String, String> operateTypeMap = new HashMap<>();
    public static Map<String, String> periodMap = new HashMap<>();
    public static Map<String, String> repairStatusMap = new HashMap<>();
    public static Map<String, String> realBillMap = new HashMap<>();
    public static Map<String, String> transferStatusMap = new HashMap<>();
    public static Map<String, String> whitelistStatusMap = new HashMap<>();
    public static Map<String, String> consumptionStatusMap = new HashMap<>();
    public static Map<String, String> powerSwitchMap = new HashMap<>();



    static {
        // The static block runs after the field initializers above, in textual order, so the maps
        // already exist when it fills them.
        rentMap.put("0", "整租");
        rentMap.put("1", "分租");

        // HashMap accepts a null key, so get(null) and get("") return the same default label as
        // the explicit code; a missing or empty field still shows text.
        sexMap.put(null,"男");
        sexMap.put("","男");
        sexMap.put("1","男");
        sexMap.put("2","女");

        cardTaskMap.put("0","开卡");
        cardTaskMap.put("1","充值");
        cardTaskMap.put("2","退卡");


        cardStatusMap.put("1","使用中");
        cardStatusMap.put("2","未使用");
        cardStatusMap.put("3","已禁用");

        // Codes "1" and "3" map to the same label, so the label alone cannot tell which code was
        // sent.
        payWayMap.put(null,"线下支付");
        payWayMap.put("","线下支付");
        payWayMap.put("0","线下支付");
        payWayMap.put("1","微信支付");
        payWayMap.put("2","银行卡快捷支付");
        payWayMap.put("3","微信支付");

        cashStateMap.put("0","申请中");
        cashStateMap.put("1","平台处理中");
        cashStateMap.put("2","平台驳回");
        cashStateMap.put("3","提交第三方处理");
        cashStateMap.put("4","第三方处理中");
        cashStateMap.put("5","第三方处理成功");
        cashStateMap.put("6","第三方处理失败");

        operateTypeMap.put("0", "房间电");
        operateTypeMap.put("1", "公共区域电");
        operateTypeMap.put("2", "冷水");
        operateTypeMap.put("3", "热水");
        operateTypeMap.put("4", "洗衣机");

        periodMap.put("1","天付");
        periodMap.put("2","月付");
        periodMap.put("3","季度付");
        periodMap.put("4","半年付");
        periodMap.put("5","年付");

        repairStatusMap.put("1", "待处理");
        repairStatusMap.put("2", "处理中");
        repairStatusMap.put("3", "已处理");
        repairStatusMap.put("4", "已驳回");
        repairStatusMap.put("5", "已失效");

        realBillMap.put("1","水费");
        realBillMap.put("2","电费");
        realBillMap.put("3","燃气费");

        transferStatusMap.put("1","待确认");
        transferStatusMap.put("2","已完成");
        transferStatusMap.put("3","已取消");

        whitelistStatusMap.put("1","有效期内");
        whitelistStatusMap.put("2","已失效");

        // As with sexMap and payWayMap, null, "" and "0" all resolve to the first mode.
        consumptionStatusMap.put(null,"刷卡模式");
        consumptionStatusMap.put("","刷卡模式");
        consumptionStatusMap.put("0","刷卡模式");
        consumptionStatusMap.put("1","分摊模式");

        // Expands short keys to the same strings held by the DEVICECHARGE, DEVICECOMCHARGE,
        // DEVICETPOWER and DEVICERECHARGE constants.
        powerSwitchMap.put("cd","charge_device");
        powerSwitchMap.put("ccd","combo_charge_device");
        powerSwitchMap.put("pd","power_device");
        powerSwitchMap.put("hr","house_recharger");

        // These two are declared without initializers and set here, so they read as empty strings
        // rather than null once the class has loaded.
        device_name = "";
        wifi_password = "";
    }

}
