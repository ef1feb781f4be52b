/*
 * Holds one device's record, covering ids, location names, remote-control settings, firmware
 * versions and power state, mostly through plain getters and setters. A few getters derive their
 * results. getDeviceName and getRemoteName build a combined label unless an explicit override is
 * set. The version getters and getRoomName replace null with a default and write it back into the
 * field. powerStatus() maps the two power fields to a status label.
 */
package cn.mivorio.house.service.bean;

import cn.mivorio.house.service.utils.MyPublic;

import java.io.Serializable;

public class OperateInfo implements Serializable{
	private static final long serialVersionUID = -186638085951201948L;
	private String id;//device_id
	private String name;//设备名称
	private String no;//device_no
	/**
	 * Stored as text; nothing here checks that it is "1" or "2".
	 */
	private String flag;//该设备是否是突发设备1-是/2-否
	private String requestTime;//请求时间
	private String provinceName;//省
	private String cityName;//市
	private String countyName;//县
	private String villageName;//村
	private String houseName;//房屋名
	private String roomName;//房间名
	private String remoteConfigOn;//遥控配置开
	private String remoteConfigType;//遥控类型：1-多模式，2-双模式切换，3-单模式
	private String remoteConfigName;//遥控器类型名称
	private String address;//location：地址

	/**
	 * getDeviceName and getRemoteName treat only the exact string "1" as the two-part case; any
	 * other value, including null, falls back to the single-label branch.
	 */
	private String deviceType;//电表类型0-单路，1-二路
	private String name1;//设备名1，类型为1时必填
	private String name2;//设备名2，类型为1时必填
	private String remoteConfigType1;//遥控器类型1
	private String remoteConfigType2;//遥控器类型2
	private String remoteConfigName1;
	private String remoteConfigName2;
	
	/**
	 * When this is non-empty, getDeviceName returns it as-is and ignores name, deviceType and
	 * name1.
	 */
	private String deviceName;//设备名称（名称-名称1）
	/**
	 * When this is non-empty, getRemoteName returns it unchanged. It is written only through
	 * setRemoteName.
	 */
	private String RemoteName;//遥控器（名称-名称1）
	private String hardwareVersion;//硬件版本号
	private String wifiVersion;//wifi模块版本号
	private String softwareVersion;//软件版本号
	
	private String powerStatus;//0：通电，1：断电
	private String stopPower;//-1:暂无数据,0:准备通电,1:准备断电
	
	public OperateInfo() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getVillageName() {
		return villageName;
	}

	public void setVillageName(String villageName) {
		this.villageName = villageName;
	}

	public String getHouseName() {
		return houseName;
	}

	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	public String getRoomName() {
		// The null is replaced by "" and stored, so every later read and any serialization see ""
		// rather than null.
		if(roomName==null){
			roomName="";
		}
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getRemoteConfigOn() {
		return remoteConfigOn;
	}

	public void setRemoteConfigOn(String remoteConfigOn) {
		this.remoteConfigOn = remoteConfigOn;
	}

	public String getRemoteConfigType() {
		return remoteConfigType;
	}

	public void setRemoteConfigType(String remoteConfigType) {
		this.remoteConfigType = remoteConfigType;
	}

	public String getRemoteConfigName() {
		return remoteConfigName;
	}

	public void setRemoteConfigName(String remoteConfigName) {
		this.remoteConfigName = remoteConfigName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getName1() {
		return name1;
	}

	public void setName1(String name1) {
		this.name1 = name1;
	}

	public String getName2() {
		return name2;
	}

	public void setName2(String name2) {
		this.name2 = name2;
	}

	public String getRemoteConfigType1() {
		return remoteConfigType1;
	}

	public void setRemoteConfigType1(String remoteConfigType1) {
		this.remoteConfigType1 = remoteConfigType1;
	}

	public String getRemoteConfigType2() {
		return remoteConfigType2;
	}

	public void setRemoteConfigType2(String remoteConfigType2) {
		this.remoteConfigType2 = remoteConfigType2;
	}

	public String getRemoteConfigName1() {
		return remoteConfigName1;
	}

	public void setRemoteConfigName1(String remoteConfigName1) {
		this.remoteConfigName1 = remoteConfigName1;
	}

	public String getRemoteConfigName2() {
		return remoteConfigName2;
	}

	public void setRemoteConfigName2(String remoteConfigName2) {
		this.remoteConfigName2 = remoteConfigName2;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		// Example: with deviceName empty, name "A", deviceType "1" and name1 "B", the result is "A
		// | B". With name1 empty it becomes "A | 不启用", and with deviceType "0" it is just "A".
		String showName;
		if(MyPublic.isEmpty(deviceName)){
			showName=name;
			if("1".equals(deviceType)){
				if(MyPublic.isEmpty(name1)){
					showName+= " | 不启用";
				}else{
					showName+= " | "+name1;
				}
			}
		}else{
			showName=deviceName;
		}
		return showName;
	}

	public String getRemoteName() {
		String showName;
		if(MyPublic.isEmpty(RemoteName)){
			if("1".equals(deviceType)){
				// Starts from "" so that both halves can be appended. Example: remoteConfigName
				// "X" and remoteConfigName1 empty give "X | 不启用".
				showName="";
				if(MyPublic.isEmpty(remoteConfigName)){
					showName+="不启用";
				}else{
					showName+=remoteConfigName;
				}
				
				if(MyPublic.isEmpty(remoteConfigName1)){
					showName+= " | 不启用";
				}else{
					showName+= " | "+remoteConfigName1;
				}
			}else{
				// For any type other than "1", remoteConfigName is returned unchanged, so this may
				// be null.
				showName=remoteConfigName;
			}
		}else{
			showName=RemoteName;
		}
		return showName;
	}

	public void setRemoteName(String remoteName) {
		RemoteName = remoteName;
	}

	public String getHardwareVersion() {
		// The same null-to-"0.0.0" rule appears in all three version getters; the default is
		// stored back, so a later null check on the field no longer sees null.
		if(hardwareVersion==null){
			hardwareVersion= "0.0.0";
		}
		return hardwareVersion;
	}

	public void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	public String getWifiVersion() {
		if(wifiVersion==null){
			wifiVersion= "0.0.0";
		}
		return wifiVersion;
	}

	public void setWifiVersion(String wifiVersion) {
		this.wifiVersion = wifiVersion;
	}

	public String getSoftwareVersion() {
		if(softwareVersion==null){
			softwareVersion= "0.0.0";
		}
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getPowerStatus() {
		return powerStatus;
	}

	public void setPowerStatus(String powerStatus) {
		this.powerStatus = powerStatus;
	}

	public String getStopPower() {
		return stopPower;
	}

	public void setStopPower(String stopPower) {
		this.stopPower = stopPower;
	}

	/**
	 * Unlike getPowerStatus, this returns a label. Only the four combinations of "0" and "1" in
	 * both fields produce text; any other pair, such as stopPower "-1" or a null field, yields "".
	 * Example: powerStatus "0" with stopPower "1" gives "已通电，准备断电".
	 */
	public String powerStatus(){
		String status="";
		if("0".equals(powerStatus)&&"0".equals(stopPower)){
			status="已通电";
		}else if("0".equals(powerStatus)&&"1".equals(stopPower)){
			status="已通电，准备断电";
		}else if("1".equals(powerStatus)&&"1".equals(stopPower)){
			status="已断电";
		}else if("1".equals(powerStatus)&&"0".equals(stopPower)){
			status="已断电，准备通电";
		}
		return status;
	}
}
