/*
 * Holds the settings of one meter device as plain strings, covering identity, type, firmware
 * versions and two sets of network name and password values. Each field has one getter and one
 * setter, with no validation, no defaults and no derived values. The class is Serializable, so
 * instances can travel or be stored in serialized form.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;

public class DeviceInfo implements Serializable{
	/**
	 * The fixed serialVersionUID keeps serialized instances readable across builds; changing it
	 * makes previously serialized objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1124575061157759359L;
	private String device_id;//电表设备id
	private String wifi_version;//WiFi模块版本号
	private String wifi_password;//WiFi模块密码（机器自己所连的wifi密码）
	private String router_wifi_password;//WiFi密码
	private String name;//设备名称（电表名）
	private String router_wifi_ssid;//路由器wifi名称
	/**
	 * The type code is kept as text, so callers must compare strings such as "1" or "2" rather
	 * than numbers; the setter accepts any value, including null.
	 */
	private String device_type;//电表类型：1-多路电表，2-单路电表
	private String software_version;//软件版本号
	private String hardware_version;//硬件版本号
	private String wifi_ssid;//WiFi模块wifi名称
	private String router_mac;//路由器mac
	/**
	 * The flag is stored as text, and no range is enforced here, so values other than the
	 * documented ones pass through unchanged.
	 */
	private String support_init_config;//是否支持初始化配置(手机为壁挂式)-1:支持,0:不支持

	public String getDevice_id() {
		return device_id;
	}
	/**
	 * Every setter in this class stores its argument as given; a null or empty string simply
	 * replaces the previous value.
	 */
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getWifi_version() {
		return wifi_version;
	}
	public void setWifi_version(String wifi_version) {
		this.wifi_version = wifi_version;
	}
	public String getWifi_password() {
		return wifi_password;
	}
	public void setWifi_password(String wifi_password) {
		this.wifi_password = wifi_password;
	}
	public String getRouter_wifi_password() {
		return router_wifi_password;
	}
	public void setRouter_wifi_password(String router_wifi_password) {
		this.router_wifi_password = router_wifi_password;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRouter_wifi_ssid() {
		return router_wifi_ssid;
	}
	public void setRouter_wifi_ssid(String router_wifi_ssid) {
		this.router_wifi_ssid = router_wifi_ssid;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}
	public String getSoftware_version() {
		return software_version;
	}
	public void setSoftware_version(String software_version) {
		this.software_version = software_version;
	}
	public String getHardware_version() {
		return hardware_version;
	}
	public void setHardware_version(String hardware_version) {
		this.hardware_version = hardware_version;
	}
	public String getWifi_ssid() {
		return wifi_ssid;
	}
	public void setWifi_ssid(String wifi_ssid) {
		this.wifi_ssid = wifi_ssid;
	}
	public String getRouter_mac() {
		return router_mac;
	}
	public void setRouter_mac(String router_mac) {
		this.router_mac = router_mac;
	}
	public String getSupport_init_config() {
		return support_init_config;
	}
	public void setSupport_init_config(String support_init_config) {
		this.support_init_config = support_init_config;
	}

	
}
