/*
 * Carries remote-control rate settings in two parallel groups of string fields. The snake_case
 * group, together with version, is the set that switchData copies from one instance to another.
 * The camelCase group adds a model, a name and separate default values, and switchData leaves it
 * untouched. No value is parsed, range-checked or defaulted here.
 */
package cn.mivorio.house.service.bean;

import java.io.Serializable;

public class OperateRateInfo implements Serializable{
	private static final long serialVersionUID = 403727370285635667L;
	/**
	 * This snake_case group and version are the only fields switchData copies.
	 */
	private String config_type;
	private String config_name;
	private String version;
	private String power_rate;
	private String max_power;
	private String max_time;
	private String time_rate;
	
	/**
	 * The camelCase group is never touched by switchData. Its default values sit beside the
	 * current ones, but no getter falls back to a default when the current value is null.
	 */
	private String configType;//遥控器种类
	private String prototype;//型号
	private String configName;//遥控器名称
	private String powerRate;//停电电量临界值
	private String defaultPowerRate;//停电的默认电量值
	private String maxPower;//最大电量
	private String defaultMaxPower;//最大电量默认值
	private String maxTime;//最大时间
	private String defaultMaxTime;//最大时间默认值
	private String timeRate;//到余量多久功率清0
	private String defaultTimeRate;//到余量多久功率清0默认值
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getConfig_type() {
		return config_type;
	}

	public void setConfig_type(String config_type) {
		this.config_type = config_type;
	}

	public String getConfig_name() {
		return config_name;
	}

	public void setConfig_name(String config_name) {
		this.config_name = config_name;
	}

	public String getPower_rate() {
		return power_rate;
	}

	public void setPower_rate(String power_rate) {
		this.power_rate = power_rate;
	}

	public String getMax_power() {
		return max_power;
	}

	public void setMax_power(String max_power) {
		this.max_power = max_power;
	}

	public String getMax_time() {
		return max_time;
	}

	public void setMax_time(String max_time) {
		this.max_time = max_time;
	}

	public String getTime_rate() {
		return time_rate;
	}

	public void setTime_rate(String time_rate) {
		this.time_rate = time_rate;
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(String configType) {
		this.configType = configType;
	}

	public String getPrototype() {
		return prototype;
	}

	public void setPrototype(String prototype) {
		this.prototype = prototype;
	}

	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getPowerRate() {
		return powerRate;
	}

	public void setPowerRate(String powerRate) {
		this.powerRate = powerRate;
	}

	public String getDefaultPowerRate() {
		return defaultPowerRate;
	}

	public void setDefaultPowerRate(String defaultPowerRate) {
		this.defaultPowerRate = defaultPowerRate;
	}

	public String getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(String maxPower) {
		this.maxPower = maxPower;
	}

	public String getDefaultMaxPower() {
		return defaultMaxPower;
	}

	public void setDefaultMaxPower(String defaultMaxPower) {
		this.defaultMaxPower = defaultMaxPower;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getDefaultMaxTime() {
		return defaultMaxTime;
	}

	public void setDefaultMaxTime(String defaultMaxTime) {
		this.defaultMaxTime = defaultMaxTime;
	}

	public String getTimeRate() {
		return timeRate;
	}

	public void setTimeRate(String timeRate) {
		this.timeRate = timeRate;
	}

	public String getDefaultTimeRate() {
		return defaultTimeRate;
	}

	public void setDefaultTimeRate(String defaultTimeRate) {
		this.defaultTimeRate = defaultTimeRate;
	}
	
	/**
	 * Overwrites seven fields of rateOld in place with the values from rateNew; rateNew is not
	 * modified. A null field in rateNew replaces the matching value in rateOld with null. Both
	 * arguments must be non-null, or the first getter or setter call throws NullPointerException.
	 * The camelCase fields and prototype of rateOld keep their values.
	 */
	public static void switchData(OperateRateInfo rateOld,OperateRateInfo rateNew){
		rateOld.setConfig_name(rateNew.getConfig_name());
		rateOld.setConfig_type(rateNew.getConfig_type());
		rateOld.setMax_power(rateNew.getMax_power());
		rateOld.setMax_time(rateNew.getMax_time());
		rateOld.setPower_rate(rateNew.getPower_rate());
		rateOld.setTime_rate(rateNew.getTime_rate());
		rateOld.setVersion(rateNew.getVersion());
	}

}
