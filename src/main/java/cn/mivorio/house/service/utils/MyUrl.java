/*
 * Collects the server endpoint addresses as static strings. Nearly all are built by appending a
 * path to the base held in key. The base and the config address can be overridden with JVM system
 * properties. Otherwise they fall back to the defaults. Screens pass these strings to MyHttpConn's
 * request methods.
 */
package cn.mivorio.house.service.utils;

public class MyUrl {
    /**
     * Read once when the class loads; setting the system property after that point has no effect,
     * and the default is used when the property is absent.
     */
    public static String key = System.getProperty("mivorio.key", "https://app.service.example/app/");
    public static String key_name = "";
    /**
     * Uses its own property and does not depend on key, so changing the base address leaves this
     * endpoint unchanged.
     */
    public static String key_initConfig_url = System.getProperty("mivorio.key_initConfig_url", "https://ssl-device.service.example/device/get_device_config.php");//初始化服务器

    /**
     * Each concatenation is evaluated once during class initialization, so assigning a new value
     * to key at runtime does not update this or any other derived URL; they would all have to be
     * reassigned.
     */
    public static String sms_send_url = key + "n/repairman/sms/send";//发送验证码
    public static String sms_validate_url = key + "n/sms/validate";//验证验证码
    public static String net_test_url = key + "deviceManage/getCurrentTime";//测试

    public static String get_version_url = key + "n/repairman/version/android";//获取最新的版本号
    /**
     * Fixed addresses that, like tos_url, do not use key and so ignore the mivorio.key override.
     */
    public static String readme_url = "http://content.service.example/readmeforrepairman.html";//操作说明网页
    public static String tos_url = "http://content.service.example/tos.html";//使用协议网页

    //我的------------------------------------------------------------------------

    //消息列表
    public static String notification_url = key + "notification/index";
    //--------------------------------------------------------------------
    //冲值设备列表
    public static String rechange_list_url = key + "repairman/manage/rechargeDevices";
    //充值设备详情
    public static String rechange_detail_url = key + "repairman/manage/rechargeDevice";
    //消费设备列表
    public static String charge_list_url = key + "repairman/manage/chargeDevices";
    //消费设备详情
    public static String charge_detail_url = key + "repairman/manage/chargeDevice";
    //充值消费信息接口
    public static String operate_charg__url = key + "repairman/manage/chargeDeviceConsumeLog";
    //计量用电使用记录接口
    public static String operate_logger_url = key + "repairman/manage/chargeDeviceStartLog";
    //充值设备删除接口
    public static String operate_recharge_detele_url = key + "repairman/manage/deleteRechargeDevice";
    //消费设备删除接口
    public static String operate_charge_detele_url = key + "repairman/manage/deleteChargeDevice";
    //用电记录查询接口
    public static String consumption_power__url = key + "repairman/manage/recordsOfConsumption";
    //电费结算关闭电源接口
    public static String operate_power_stop__url = key + "repairman/manage/stopPower";

    //选择城市
    public static String select_city_url = key + "repairman/manage/citiesForSearch";
    //选择小区
    public static String select_city_village_url = key + "2.0/common/villages";
    //修改房间号选择房间
    public static String house_select_url = key + "repairman/manage/houses";
    //修改房间号查询房间已绑定未绑定设备
    public static String romm_list_url = key + "repairman/manage/rooms";

    //计量用电添加设备接口
    public static String key_charge_save_remote3_url = key + "repairman/manage/saveComboChargeDevice";
    //消费添加设备接口
    public static String key_charge_save_remote_url = key + "repairman/manage/addChargeDevice";
    //其他设备添加设备接口
    public static String key_power_save_remote_url = key + "repairman/manage/addPowerDevice";
    //充值添加设备接口
    public static String key_rechange_save_remote_url = key + "repairman/manage/addRechargeDevice";
    //电表查询接口
    public static String ammeter_search_url = key + "repairman/manage/search";
    //电表删除接口
    public static String ammeter_delete_url = key + "repairman/manage/delete";
    //电表绑定接口
    public static String ammeter_bind_url = key + "repairman/manage/bind";

    //---------------------------------------------------------------------
    //登录
    public static String login_url = key + "n/repairman/login/mobileLogin";
    //注册
    public static String regist_url = key + "n/repairman/login/register";
    //忘记密码
    public static String forget_password_url = key + "n/repairman/login/updatePwd";
    //业主列表
    public static String owner_list_url = key + "repairman/manage/owners";

    //用户个人信息
    public static String user_info_url = key + "userManage/getUserInfo";
    //修改用户个人信息
    public static String user_update_url = key + "userManage/updateUserInfo";
    //修改密码
    public static String update_password_url = key + "userManage/updatePassword";

    /**
     * Built from key like the rest; the lack of a slash after key relies on key ending with one,
     * as its default does.
     */
    public static String operate_rate_list = key +"repairman/manage/listZoneDeviceConfig";//获取分时收费设备列表
    public static String operate_rate_bind = key +"repairman/manage/bindZoneDeviceConfig";//绑定分时收费
    public static String operate_rate3_bind = key +"repairman/manage/bindCombo";//绑定组合设备

    /**
     * Like add_room_url, this is not final, so any class can reassign it at runtime.
     */
    public static String add_house_url = key + "repairman/manage/addHouse";

    public static String houses_room_add_url = key + "repairman/manage/addRooms";//房间批量添加
    public static String add_room_url=key + "repairman/manage/addRoom";//单个添加房间号



}
